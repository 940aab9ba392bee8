/*
 * A bean the grid tests hand to GridAdapter: fourteen String properties, each with a plain getter
 * and setter, the first five backing the tests' column names. The five-argument constructor fills
 * those five and derives the other nine from the name. A test can therefore tell which row any
 * property came from, and whether a save left it untouched.
 */
package com.garmeria.views;

/**
 * A row object of the grid tests: fourteen text properties, read and written by GridAdapter;
 * NickName holds the name of the Name column.
 */
public class GridEntity {

    /**
     * The five properties behind the Name, Phone, Kind, Born and Shade columns.
     */
    private String name;
    private String phone;
    private String kind;
    private String born;
    private String shade;
    private String nickName;
    /**
     * f06 to f13 have no column in the tests; they give the entity more getters than columns.
     */
    private String f06;
    private String f07;
    private String f08;
    private String f09;
    private String f10;
    private String f11;
    private String f12;
    private String f13;

    /**
     * Gives a row with every property null.
     */
    public GridEntity() {
    }

    public GridEntity(String name, String phone, String kind, String born, String shade) {
        this.name = name;
        this.phone = phone;
        this.kind = kind;
        this.born = born;
        this.shade = shade;
        // Each derived value is the name plus a suffix, so a row named X has nickName X-F05 and
        // f13 X-F13. setName later changes none of them.
        this.nickName = name + "-F05";
        this.f06 = name + "-F06";
        this.f07 = name + "-F07";
        this.f08 = name + "-F08";
        this.f09 = name + "-F09";
        this.f10 = name + "-F10";
        this.f11 = name + "-F11";
        this.f12 = name + "-F12";
        this.f13 = name + "-F13";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getBorn() {
        return born;
    }

    public void setBorn(String born) {
        this.born = born;
    }

    public String getShade() {
        return shade;
    }

    public void setShade(String shade) {
        this.shade = shade;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getF06() {
        return f06;
    }

    public void setF06(String f06) {
        this.f06 = f06;
    }

    public String getF07() {
        return f07;
    }

    public void setF07(String f07) {
        this.f07 = f07;
    }

    public String getF08() {
        return f08;
    }

    public void setF08(String f08) {
        this.f08 = f08;
    }

    public String getF09() {
        return f09;
    }

    public void setF09(String f09) {
        this.f09 = f09;
    }

    public String getF10() {
        return f10;
    }

    public void setF10(String f10) {
        this.f10 = f10;
    }

    public String getF11() {
        return f11;
    }

    public void setF11(String f11) {
        this.f11 = f11;
    }

    public String getF12() {
        return f12;
    }

    public void setF12(String f12) {
        this.f12 = f12;
    }

    public String getF13() {
        return f13;
    }

    public void setF13(String f13) {
        this.f13 = f13;
    }
}
