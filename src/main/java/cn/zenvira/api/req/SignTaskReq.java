/*
 * Holds the request that creates a signing task. The setters accept any value, but the nested
 * Builder is the checked path: its setters take enums and store their request strings, signers are
 * gathered in a separate list, and build checks the required fields before attaching that list.
 * The defaults are an unordered sequence, AA payment, an empty remark and start set to false, so
 * through the builder only the title, the expiry and at least one signer must be supplied.
 */
package cn.zenvira.api.req;

import cn.zenvira.api.enums.SignTaskPayType;
import cn.zenvira.api.enums.SignTaskSequenceType;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class SignTaskReq {

    /**
     * 任务标题
     */
    private String title;

    /**
     * 签署顺序。 unordered: 无顺序签； ordered: 有顺序。 默认为无序签。
     */
    private String sequenceType = SignTaskSequenceType.UNORDERED.getValue();

    /**
     * 签署过期时间，时间戳
     */
    private Long endedAt;

    /**
     * 任务备注信息
     */
    private String remark = "";

    /**
     * 签署人信息,数组。数量至少为1
     */
    private List<SignUserReq> signUserAccounts;


    /**
     * 是否开启任务，默认为false
     */
    private Boolean start = Boolean.FALSE;

    /**
     * AA收费方式，AA/全部向签约人收
     */
    private String payType = SignTaskPayType.AA.getValue();


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSequenceType() {
        return sequenceType;
    }

    public void setSequenceType(String sequenceType) {
        this.sequenceType = sequenceType;
    }

    public Long getEndedAt() {
        return endedAt;
    }

    public void setEndedAt(Long endedAt) {
        this.endedAt = endedAt;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<SignUserReq> getSignUserAccounts() {
        return signUserAccounts;
    }

    public void setSignUserAccounts(List<SignUserReq> signUserAccounts) {
        this.signUserAccounts = signUserAccounts;
    }

    public Boolean getStart() {
        return start;
    }

    public void setStart(Boolean start) {
        this.start = start;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    @Override
    public String toString(){
        return "SignTaskReq{" +
            "title='" + title + '\'' +
            ", sequenceType='" + sequenceType + '\'' +
            ", endedAt=" + endedAt +
            ", remark='" + remark + '\'' +
            ", signUserAccounts=" + signUserAccounts +
            ", start=" + start +
            ", payType='" + payType + '\'' +
            '}';
    }

    public static class Builder {

        /**
         * The builder fills this one object in place, so every build call returns the same
         * instance.
         */
        private SignTaskReq req = new SignTaskReq();
        /**
         * Handed to the request by reference in build, so signers added after build also appear in
         * the request already returned.
         */
        private final List<SignUserReq> accounts = new LinkedList<>();


        private Builder(){
        }

        public static Builder newBuilder(){
            return new Builder();
        }

        public Builder setTitle(String title){
            req.title = title;
            return this;
        }

        public Builder setRemark(String remark){
            req.remark = remark;
            return this;
        }

        /**
         * A null enum throws NullPointerException here, at the call, rather than later in build.
         */
        public Builder setSequenceType(SignTaskSequenceType sequenceType){
            req.sequenceType = sequenceType.getValue();
            return this;
        }

        public Builder setEndedAt(Long endedAt){
            req.endedAt = endedAt;
            return this;
        }

        public Builder setStart(Boolean start){
            req.start = start;
            return this;
        }

        public Builder addSignUserAccount(SignUserReq account){
            Objects.requireNonNull(account);
            accounts.add(account);
            return this;
        }

        public Builder addSignUserAccounts(List<SignUserReq> accounts){
            // Each element goes through addSignUserAccount, so a null element throws, and the
            // elements before it stay added.
            accounts.forEach(this::addSignUserAccount);
            return this;
        }


        public Builder setPayType(SignTaskPayType payType){
            req.payType = payType.getValue();
            return this;
        }

        public SignTaskReq build(){
            // A missing title, start flag, expiry or pay type throws NullPointerException;
            // setStart(null) overrides the false default and fails here.
            Objects.requireNonNull(req.title);
            Objects.requireNonNull(req.start);
            Objects.requireNonNull(req.endedAt);
            Objects.requireNonNull(req.getPayType());

            // A remark cleared with setRemark(null) is sent as an empty string instead.
            req.remark = Optional.ofNullable(req.remark).orElse("");
            SignTaskSequenceType.find(req.sequenceType);
            // An empty signer list is rejected here, so a built request always has at least one
            // signer.
            if(accounts.isEmpty()){
                throw new IllegalStateException("签署人数量必须>=1");
            }
            req.signUserAccounts = accounts;
            return req;
        }
    }
}
