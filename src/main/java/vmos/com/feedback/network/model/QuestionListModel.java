/*
 * Top-level data of postGetQuestionList's result: a list of section nodes, each holding its
 * questions in nextListInfo, and null until set.
 */
package vmos.com.feedback.network.model;

import java.util.List;

/**
 * The common questions: one QuestionListInfo per section.
 */
public class QuestionListModel {

    private List<QuestionListInfo> questionList;

    public List<QuestionListInfo> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<QuestionListInfo> questionList) {
        this.questionList = questionList;
    }
}
