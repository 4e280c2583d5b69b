/*
 * Describes where a signature goes on a document: either by a keyword with an offset in
 * millimetres, or by a page number and the stamp's top-left corner in millimetres. Each factory
 * method sets only the fields of its own mode and leaves the other mode's fields at their
 * defaults. Every field holds a value unless a setter or constructor is passed null.
 */
package cn.zenvira.api.req;

public class SignDocumentReq {

    /**
     * 关键词，用于识别电子签署位置
     */
    private String keyword = "";

    /**
     * 关键词X轴偏移量，单位：毫米
     */
    private Integer offsetX = 0;

    /**
     * 关键词Y轴偏移量，单位：毫米
     */
    private Integer offsetY = 0;


    /**
     * 签署的PDF的页码，默认为1
     */
    private String page = "1";


    /**
     * 签章左上角X坐标,单位：毫米
     */
    private Integer leftX = 50;

    /**
     * 签章左上角Y坐标,单位：毫米
     */
    private Integer topY = 50;


    /**
     * 使用关键词方式电子签署
     * @param keyword 关键词
     * @return
     */
    public static SignDocumentReq newKeywordSign(String keyword){
        return new SignDocumentReq(keyword);
    }


    /**
     * 使用关键词方式电子签署
     * @param keyword 关键词
     * @param offsetX 关键词X轴偏移量，单位：毫米
     * @param offsetY 关键词Y轴偏移量，单位：毫米
     * @return
     */
    public static SignDocumentReq newKeywordSign(String keyword, Integer offsetX, Integer offsetY){
        // Null offsets are stored as given, replacing the default of 0.
        return new SignDocumentReq(keyword, offsetX, offsetY);
    }


    /**
     * 使用坐标签署方式签署文档
     * @param page 签名所在页
     * @param leftX 签章左上角x坐标，单位：毫米
     * @param topY 签章左上角y坐标，单位：毫米
     * @return
     */
    public static SignDocumentReq newPageSign(String page, Integer leftX, Integer topY){
        // For example, newPageSign("2", 30, 40) gives page "2", leftX 30 and topY 40, with keyword
        // still empty and both offsets still 0.
        SignDocumentReq req = new SignDocumentReq();
        req.setPage(page);
        req.setLeftX(leftX);
        req.setTopY(topY);
        return req;
    }

    /**
     * Leaves every field at its default: an empty keyword, offsets of 0, page "1" and the corner
     * at 50, 50 millimetres.
     */
    public SignDocumentReq(){

    }

    public SignDocumentReq(String keyword){
        this.keyword = keyword;
    }

    public SignDocumentReq(String keyword, Integer offsetX, Integer offsetY){
        this.keyword = keyword;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Integer getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(Integer offsetX) {
        this.offsetX = offsetX;
    }

    public Integer getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(Integer offsetY) {
        this.offsetY = offsetY;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public Integer getLeftX() {
        return leftX;
    }

    public void setLeftX(Integer leftX) {
        this.leftX = leftX;
    }

    public Integer getTopY() {
        return topY;
    }

    public void setTopY(Integer topY) {
        this.topY = topY;
    }

    @Override
    public String toString(){
        // Prints every field, with null values shown as null, so partly filled requests can be
        // inspected.
        return "SignDocumentReq{" +
            "keyword='" + keyword + '\'' +
            ", offsetX=" + offsetX +
            ", offsetY=" + offsetY +
            ", page=" + page +
            ", leftX=" + leftX +
            ", topY=" + topY +
            '}';
    }
}
