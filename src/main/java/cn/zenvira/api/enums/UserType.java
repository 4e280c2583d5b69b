/*
 * Names the two account kinds by code and by request string, with lookups that throw
 * IllegalStateException when nothing matches.
 */
package cn.zenvira.api.enums;

public enum UserType {

    PERSONAL(1, "personal"), COMPANY(2, "company");

    private Integer code;
    private String value;

    UserType(Integer code, String value){
        this.code = code;
        this.value = value;
    }

    public Integer getCode(){
        return code;
    }

    public String getValue(){
        return value;
    }

    public static UserType find(Integer code){

        for (UserType e : UserType.values()) {

            if(e.getCode().equals(code)){
                return e;
            }
        }

        throw new IllegalStateException(String.format("无效的用户类型%s", code));
    }

    /**
     * SignUserReq calls this to reject any userType other than personal or company, including
     * null, before it stores the value.
     */
    public static UserType find(String value){

        for (UserType e : UserType.values()) {

            if(e.getValue().equals(value)){
                return e;
            }
        }

        throw new IllegalStateException(String.format("无效的用户类型%s", value));
    }
}
