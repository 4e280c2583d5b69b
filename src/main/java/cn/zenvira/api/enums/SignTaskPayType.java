/*
 * Maps each pay type between its numeric code and the lowercase string used in requests; the two
 * find methods look a constant up by either one through a linear search.
 */
package cn.zenvira.api.enums;

public enum SignTaskPayType {
    AA(1, "aa"),
    PAY_ALL(2, "pay_all");

    private final Integer code;
    private final String value;


    SignTaskPayType(Integer code, String value){
        this.code = code;
        this.value = value;
    }

    public Integer getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }


    /**
     * Null, or a code with no match such as 3, ends the loop and throws IllegalStateException
     * instead of returning null.
     */
    public static SignTaskPayType find(Integer code){

        for (SignTaskPayType signTaskPayType : SignTaskPayType.values()) {

            if(signTaskPayType.getCode().equals(code)){
                return signTaskPayType;
            }
        }

        throw new IllegalStateException(String.format("无效的签署顺序%s", code));
    }


    public static SignTaskPayType find(String value){

        for (SignTaskPayType signTaskPayType : SignTaskPayType.values()) {

            if(signTaskPayType.getValue().equals(value)){
                return signTaskPayType;
            }
        }

        throw new IllegalStateException(String.format("无效的签署顺序%s", value));
    }
}
