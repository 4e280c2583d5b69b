/*
 * Lists the states of a signing task, each with a numeric code, a request string and a Chinese
 * label, and provides a lookup by each of the three.
 */
package cn.zenvira.api.enums;

public enum SignTaskState{

    /**
     * The codes are 1, 3, 4, 5 and 6; no constant has code 2, so find(2) throws
     * IllegalStateException like any other unmatched value.
     */
    SAVE(1, "save", "草稿"),
    CANCELED(3, "canceled", "已撤销"),
    REJECT_SIGN(4, "reject_sign", "已拒签"),
    SIGNING(5, "signing", "签署中"),
    SIGNED(6, "signed", "已签署");

    private final Integer code;
    private final String value;
    private final String cnValue;

    SignTaskState(Integer code, String value, String cnValue){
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

    public static SignTaskState find(Integer code){

        for (SignTaskState state : SignTaskState.values()) {

            if(state.getCode().equals(code)){
                return state;
            }
        }

        throw new IllegalStateException(String.format("无效的任务状态%s", code));
    }


    public static SignTaskState find(String value){

        for (SignTaskState state : SignTaskState.values()) {

            if(state.getValue().equals(value)){
                return state;
            }
        }

        throw new IllegalStateException(String.format("无效的任务状态%s", value));
    }

    /**
     * Matches the Chinese label exactly, so any other spelling, or null, throws rather than
     * returning null.
     */
    public static SignTaskState findByCnValue(String value){

        for (SignTaskState state : SignTaskState.values()) {

            if(state.getCnValue().equals(value)){
                return state;
            }
        }

        throw new IllegalStateException(String.format("无效的任务状态%s", value));
    }
}
