/*
 * Holds one picture question as five strings (choices, answer, image name, tips, topic id), filled
 * by the constructor and replaceable through setters that accept any value, null included.
 */
package com.cyterex.crazychina.entity;

public class ImgQuestion {
    private String choicesStr;
    private String answerStr;
    private String imageName;
    private String tips;
    /**
     * Kept as a String, which matches the String topicid that NetworkManager sends for
     * answerTopic, shareTopic and useProp.
     */
    private String topicId;


    /**
     * The only constructor takes all five values, so every instance starts with each field
     * assigned.
     */
    public ImgQuestion(String choicesStr, String answerStr, String imageName, String tips, String topicId) {
        this.choicesStr = choicesStr;
        this.answerStr = answerStr;
        this.imageName = imageName;
        this.tips = tips;
        this.topicId = topicId;
    }

    public String getChoicesStr() {
        return choicesStr;
    }

    public void setChoicesStr(String choicesStr) {
        this.choicesStr = choicesStr;
    }

    public String getAnswerStr() {
        return answerStr;
    }

    public void setAnswerStr(String answerStr) {
        this.answerStr = answerStr;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
