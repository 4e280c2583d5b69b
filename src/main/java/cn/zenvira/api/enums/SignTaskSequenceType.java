/*
 * Pairs each signing order with a numeric code, a request string and a Chinese label, and looks a
 * constant up by any of the three.
 */
package cn.zenvira.api.enums;

public enum SignTaskSequenceType {
    UNORDERED(1, "unordered", "无序签"),
    ORDERED(2, "ordered", "顺序签");

    private final Integer code;
    private final String value;

    private final String cnValue;

    SignTaskSequenceType(Integer code, String value, String cnValue){
        this.code = code;
        this.value = value;
        this.cnValue = cnValue;
    }

    public Integer getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public String getCnValue() {
        return cnValue;
    }

    /**
     * Each lookup compares the given value against every constant and throws IllegalStateException
     * when none match, so null or an unknown value never yields null; for example, find(3) throws.
     */
    public static SignTaskSequenceType find(Integer code){

        for (SignTaskSequenceType sequenceType : SignTaskSequenceType.values()) {

            if(sequenceType.getCode().equals(code)){
                return sequenceType;
            }
        }

        throw new IllegalStateException(String.format("无效的签署顺序%s", code));
    }


    /**
     * The request builders call this only to check their sequenceType string, and they ignore the
     * returned constant.
     */
    public static SignTaskSequenceType find(String value){

        for (SignTaskSequenceType sequenceType : SignTaskSequenceType.values()) {

            if(sequenceType.getValue().equals(value)){
                return sequenceType;
            }
        }

        throw new IllegalStateException(String.format("无效的签署顺序%s", value));
    }

    public static SignTaskSequenceType findByCnValue(String value){

        for (SignTaskSequenceType sequenceType : SignTaskSequenceType.values()) {

            if(sequenceType.getCnValue().equals(value)){
                return sequenceType;
            }
        }

        throw new IllegalStateException(String.format("无效的签署顺序%s", value));
    }
}
