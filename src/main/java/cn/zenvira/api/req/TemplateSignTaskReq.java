/*
 * Holds the request that starts a signing task from a template, with the placeholder values
 * carried as one JSON string. The nested Builder gathers signers in a list and placeholder values
 * in a map. Its build method checks the required fields, serializes the map with fastjson into
 * templates and attaches the signer list. Unlike SignTaskReq, sequenceType has no default here, so
 * a builder must call setSequenceType or build fails.
 */
package cn.zenvira.api.req;

import cn.zenvira.api.enums.SignTaskPayType;
import cn.zenvira.api.enums.SignTaskSequenceType;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class TemplateSignTaskReq{

    /**
     * 模板ID
     */
    private Long templateId;

    /**
     * 该字符串为templates JSON对象的字符串形式，
     * Keys为模板的占位符名，Values为填充的文本内容
     */
    private String templates;

    /**
     * 任务标题
     */
    private String title;

    /**
     * 签署顺序。 unordered: 无顺序签；ordered:有顺序
     */
    private String sequenceType;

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

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getTemplates() {
        return templates;
    }

    public void setTemplates(String templates) {
        this.templates = templates;
    }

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
        return "TemplateSignTaskReq{" +
            "templateId=" + templateId +
            ", templates='" + templates + '\'' +
            ", title='" + title + '\'' +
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
         * Filled in place, so repeated build calls return this same object, and each call
         * serializes templates again from the map.
         */
        private TemplateSignTaskReq req = new TemplateSignTaskReq();
        /**
         * Attached by reference in build, so later addSignUserAccount calls also change the signer
         * list of the request already built.
         */
        private final List<SignUserReq> accounts = new LinkedList<>();
        /**
         * Kept as a map until build so entries can be added one at a time; later additions reach
         * the templates string only through another build call.
         */
        private final Map<String, String> templates = new HashMap<>();

        private Builder(){
        }

        public static Builder newBuilder(){
            return new Builder();
        }

        public Builder setTemplateId(Long templateId){
            req.templateId = templateId;
            return this;
        }

        public Builder setTitle(String title){
            req.title = title;
            return this;
        }

        public Builder setRemark(String remark){
            req.remark = remark;
            return this;
        }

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
            accounts.forEach(this::addSignUserAccount);
            return this;
        }

        /**
         * Null keys or values throw NullPointerException; a repeated key replaces the earlier
         * value, so addTemplate("a", "1") followed by addTemplate("a", "2") leaves only a=2.
         */
        public Builder addTemplate(String key, String value){
            Objects.requireNonNull(key);
            Objects.requireNonNull(value);
            templates.put(key, value);
            return this;
        }


        public Builder addTemplates(Map<String, String> templates){
            // Entries go through addTemplate one at a time, so a null key or value stops the copy
            // partway, and the entries already copied are kept.
            templates.forEach(this::addTemplate);
            return this;
        }

        public Builder setPayType(SignTaskPayType payType){
            req.payType = payType.getValue();
            return this;
        }

        public TemplateSignTaskReq build(){
            // The template ID, title, start flag, expiry and pay type must all be set; the first
            // missing one throws NullPointerException.
            Objects.requireNonNull(req.templateId);
            Objects.requireNonNull(req.title);
            Objects.requireNonNull(req.start);
            Objects.requireNonNull(req.endedAt);
            Objects.requireNonNull(req.getPayType());

            req.remark = Optional.ofNullable(req.remark).orElse("");
            // Without a setSequenceType call this receives null, matches no constant and throws
            // IllegalStateException, so the sequence type is required in practice.
            SignTaskSequenceType.find(req.sequenceType);
            if(accounts.isEmpty()){
                throw new IllegalStateException("签署人数量必须>=1");
            }

            // A request with no placeholder values is rejected here, after the signer check, so a
            // build missing both reports the missing signers first.
            if(templates.isEmpty()){
                throw new IllegalStateException("文档变量尚未填写");
            }

            // For example, a single entry with key a and value 1 becomes the string {"a":"1"}.
            req.templates = JSON.toJSONString(templates);
            req.signUserAccounts = accounts;
            return req;
        }
    }
}
