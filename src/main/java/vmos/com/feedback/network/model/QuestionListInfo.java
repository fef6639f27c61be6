/*
 * A node of the question tree. The same type is used for a section and for a question inside it,
 * so the tree can nest to any depth through nextListInfo. The id, name and description are plain
 * strings with no checks on them.
 */
package vmos.com.feedback.network.model;

import java.util.List;

/**
 * A question, or a section: then questionName is the section's name and nextListInfo its questions.
 */
public class QuestionListInfo {

    private String questionId;
    private String questionName;
    private String questionDescription;
    /**
     * Child nodes of the same type. Nothing here initialises it, so a node without children has
     * null rather than an empty list, and readers must check for that.
     */
    private List<QuestionListInfo> nextListInfo;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionName() {
        return questionName;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public String getQuestionDescription() {
        return questionDescription;
    }

    public void setQuestionDescription(String questionDescription) {
        this.questionDescription = questionDescription;
    }

    public List<QuestionListInfo> getNextListInfo() {
        return nextListInfo;
    }

    public void setNextListInfo(List<QuestionListInfo> nextListInfo) {
        this.nextListInfo = nextListInfo;
    }
}
