/*
 * Sends the feedback screens' server requests through VMApiManager.doRequestTORedFinger, pairing a
 * NoDialogHttpCallBack with a call built from apiSercive. Where parameters are needed, they go
 * into a map that is serialized with fastjson and passed through HttpUtils.encry before the call
 * is built. Results reach the caller's CallBack: submitting feedback and clicking a question
 * report 0 on success and 1 on failure, while the two list requests forward the response's data
 * payload on both paths. Every failure handler runs super.failure before notifying the caller.
 */
package vmos.com.feedback.network.presenter;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.common.base.BasePresenter;
import com.common.beans.CommonResult;
import com.common.network.HttpUtils;

import java.util.HashMap;

import vmos.com.feedback.network.CallBack;
import vmos.com.feedback.network.VMApiManager;
import vmos.com.feedback.network.model.DictNameModel;
import vmos.com.feedback.network.model.QuestionListModel;
import vmos.com.feedback.utils.SocketConstant;

public class PAppActive extends BasePresenter {

    public void postOpinion(String contactType, String feedbackContent, String feedbackType, String feedbackImage, final CallBack<Integer> callBack) {

        HashMap<String, Object> mParams = new HashMap<>();
        // The uuid comes from SocketConstant.getUUid, so local_test builds always send the same
        // fixed value.
        mParams.put("uuid", SocketConstant.getUUid());
        mParams.put("contactType",contactType);
        mParams.put("feedbackContent", feedbackContent);
        mParams.put("feedbackType", feedbackType);
        mParams.put("feedbackImage", feedbackImage);


            // The response type carries no payload, so only the outcome reaches the caller, as the
            // codes 0 and 1.
            VMApiManager.getInstance().doRequestTORedFinger(new NoDialogHttpCallBack<CommonResult<Void>>() {
                @Override
                public void success(CommonResult<Void> data) {
                    Log.e("result", "0");
                    callBack.onSuccess(0);
                }
                @Override
                public void failure(CommonResult<Void> data) {
                    // The base failure handling runs first, and only then is the caller notified.
                    super.failure(data);
                    Log.e("result1", "1");
                    callBack.onFailue(1);
                }
            }, VMApiManager.apiSercive.postOpinion("api/feedback/save", HttpUtils.encry(JSON.toJSONString(mParams))));
    }

    public void getQuestionList(final CallBack<QuestionListModel> callBack) {

        HashMap<String, Object> mParams = new HashMap<>();
        VMApiManager.getInstance().doRequestTORedFinger(new NoDialogHttpCallBack<CommonResult<QuestionListModel>>() {
            @Override
            public void success(CommonResult<QuestionListModel> data) {
                Log.e("result", JSON.toJSONString(data.getData()));
                // The list model is passed on as returned, without checks, so the caller gets
                // whatever data the response holds.
                callBack.onSuccess(data.getData());
            }

            @Override
            public void failure(CommonResult<QuestionListModel> data) {
                super.failure(data);
                Log.e("result1", JSON.toJSONString(data.getData()));
                // The caller gets the same model type on failure as on success, taken from the
                // failed response.
                callBack.onFailue(data.getData());
            }
        }, VMApiManager.apiSercive.postGetQuestionList("api/commonQuestion/getCommonQuestionList"));
    }

    public void getTypeList(final CallBack<DictNameModel> callBack) {

        HashMap<String, Object> mParams = new HashMap<>();
        // The dictCategory key chooses which dictionary the server returns; here it asks for the
        // feedback type names.
        mParams.put("dictCategory", "feedback.feedback_type");

            VMApiManager.getInstance().doRequestTORedFinger(new NoDialogHttpCallBack<CommonResult<DictNameModel>>() {
                @Override
                public void success(CommonResult<DictNameModel> data) {
                    Log.e("result", JSON.toJSONString(data.getData()));
                    callBack.onSuccess(data.getData());
                }

                @Override
                public void failure(CommonResult<DictNameModel> data) {
                    super.failure(data);
                    Log.e("result1", JSON.toJSONString(data.getData()));
                    callBack.onFailue(data.getData());
                }
            }, VMApiManager.apiSercive.postGetTypeList("api/system/getDictNames", HttpUtils.encry(JSON.toJSONString(mParams))));
    }


    /**
     * Reports a click on one question by its id, with the same 0 or 1 result contract as
     * postOpinion.
     */
    public void clickQuestion(String questionId, final CallBack<Integer> callBack) {

        HashMap<String, Object> mParams = new HashMap<>();
        mParams.put("questionId", questionId);

            VMApiManager.getInstance().doRequestTORedFinger(new NoDialogHttpCallBack<CommonResult<Void>>() {
                @Override
                public void success(CommonResult<Void> data) {
                    Log.e("result", "0");
                    callBack.onSuccess(0);
                }

                @Override
                public void failure(CommonResult<Void> data) {
                    super.failure(data);
                    Log.e("result1", "1");
                    callBack.onFailue(1);
                }
            }, VMApiManager.apiSercive.clickQuestion("api/commonQuestion/clickQuestion", HttpUtils.encry(JSON.toJSONString(mParams))));
    }
}
