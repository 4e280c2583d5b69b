/*
 * Describes one signer as an account kind and an account, checked once in the constructor and
 * unchangeable afterwards; fastjson writes the fields under the names user_type and account.
 */
package cn.zenvira.api.req;

import cn.zenvira.api.enums.UserType;

import com.alibaba.fastjson.annotation.JSONField;

public class SignUserReq {

    /**
     * 账号类型。
     * personal：个人。 company：企业
     */
    @JSONField(name = "user_type")
    private final String userType;

    /**
     * 账号
     */
    @JSONField(name = "account")
    private final String account;

    public static SignUserReq newPersonal(String account){
        return new SignUserReq(UserType.PERSONAL.getValue(), account);
    }


    public static SignUserReq newCompany(String account){
        return new SignUserReq(UserType.COMPANY.getValue(), account);
    }

    public SignUserReq(String userType, String account){
        // Only personal or company pass; any other value, including null, throws
        // IllegalStateException from UserType.find before the account is checked.
        UserType.find(userType);

        if(account == null || account.isEmpty()){
            throw new IllegalArgumentException("非法的账号:" + account);
        }

        this.userType = userType;
        this.account = account;
    }

    public String getUserType(){
        return userType;
    }

    public String getAccount() {
        return account;
    }


    @Override
    public String toString(){
        return "SignUserReq{" +
            "userType='" + userType + '\'' +
            ", account='" + account + '\'' +
            '}';
    }
}
