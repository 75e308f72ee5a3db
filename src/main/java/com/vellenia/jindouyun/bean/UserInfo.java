package com.vellenia.jindouyun.bean;

/**
 * The rider's profile, one row of UserInfoDB. Sex 0 is man, 1 is woman; age in years, height in
 * cm, weight in kg, 0 meaning not set.
 */
public class UserInfo {

    private int id;
    private String nickName;
    private int sex;
    private int age;
    private int height;
    private int weight;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
