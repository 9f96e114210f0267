/*
 * Gson model for one ad entry, where alternate names let several payload shapes fill the same
 * field. String fields default to empty and type to 1 when the key is absent; img has no default,
 * so it stays null. size and adType carry no SerializedName, so they map only from keys spelled
 * exactly like the field, or through their setters.
 */
package util;

import com.google.gson.annotations.SerializedName;

public class App {
    //广告Id
    @SerializedName(value = "id", alternate = {"sid", "aid"})
    private String id = "";
    //apk地址
    @SerializedName(value = "apk", alternate = {"link"})
    private String apk = "";
    //图标地址
    @SerializedName(value = "icon")
    private String icon = "";
    //标题
    @SerializedName(value = "title")
    private String title = "";
    //昵称
    @SerializedName(value = "name")
    private String name = "";
    //描述
    @SerializedName(value = "info", alternate = {"info1"})
    private String info = "";
    //包名
    @SerializedName(value = "pck", alternate = {"spck"})
    private String pck = "";
    //sindex
    @SerializedName(value = "sindex", alternate = {"lsindex", "wareindex", "aindex", "index"})
    private String sindex = "";
    //type
    @SerializedName(value = "type", alternate = {"advsoft", "whatadv", "stype"})
    private int type = 1;
    //img
    @SerializedName(value = "img", alternate = {"image", "banimg"})
    private String img;

    /**
     * EntityTransForJson does not write this field, so it does not survive a round trip through
     * that method.
     */
    private int size;
    //广告类型
    private int adType;

    /**
     * EntityTransForJson writes this value back under the key adType, which matches the field name
     * Gson reads.
     */
    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getApk() {
        return apk;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPck() {
        return pck;
    }

    public void setPck(String pck) {
        this.pck = pck;
    }

    public String getSindex() {
        return sindex;
    }

    public void setSindex(String sindex) {
        this.sindex = sindex;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Example: icon a.png and name Foo give a.png;Foo.
        return getIcon() + ";" + getName();
    }
}
