/*
 * Groups one region's questions: an int cpid, a name and an ArrayList of ImgQuestion, all set
 * through the constructor; TopicManager builds a list of these from a RegionInfoList JSON array.
 */
package com.cyterex.crazychina.entity;

import java.util.ArrayList;

public class RegionInfo {
    private int cpid;
    private String cpName;
    private ArrayList<ImgQuestion> imgQuestionsList;

    public RegionInfo(int cpid, String cpName, ArrayList<ImgQuestion> imgQuestionsList) {
        this.cpid = cpid;
        this.cpName = cpName;
        this.imgQuestionsList = imgQuestionsList;
    }

    public int getCpid() {
        return cpid;
    }

    public void setCpid(int cpid) {
        this.cpid = cpid;
    }

    public String getCpName() {
        return cpName;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public ArrayList<ImgQuestion> getImgQuestionsList() {
        // Returns the held list itself, not a copy, so edits by the caller change this object.
        return imgQuestionsList;
    }

    public void setImgQuestionsList(ArrayList<ImgQuestion> imgQuestionsList) {
        this.imgQuestionsList = imgQuestionsList;
    }
}
