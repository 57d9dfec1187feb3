package com.melmera.hfdsj.bean;

/**
 * A list row: an image id with a text, or a name, date and text; remark and isSelected are optional.
 */
public class PublicBean {
    public int id;
    public String content;
    public String remark;
    public String name;
    public String date;
    /**
     * isSelected starts false from either constructor.
     */
    public boolean isSelected;

    /**
     * Two shapes share the class. This one leaves name and date null, the other leaves id at 0,
     * and neither sets remark.
     */
    public PublicBean(int id, String content) {
        this.id = id;
        this.content = content;
    }

    public PublicBean(String name, String date, String content) {
        this.name = name;
        this.date = date;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getRemark() {
        return remark;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
