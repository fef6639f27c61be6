/*
 * Lazily creates one process-wide feedback client. getInstance builds it and calls init, which
 * asks the inherited getRetrofit for an ApiService implementation and stores it in the static
 * apiSercive. The Retrofit setup reads its base address and key from getNetWorkConfig. Every
 * endpoint is a POST whose path is passed per call, and three of them send a prepared string body.
 */
package vmos.com.feedback.network;

import com.common.beans.CommonResult;
import com.common.network.ApiManager;
import com.common.network.NetWorkConfig;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;
import vmos.com.feedback.network.model.DictNameModel;
import vmos.com.feedback.network.model.QuestionListModel;
import vmos.com.feedback.utils.URLConfig;

/**
 * The feedback API: its address comes from URLConfig, its request bodies are encrypted with the
 * feedback key (HttpUtils.encry).
 */
public class VMApiManager extends ApiManager {

    /**
     * Static and public, but null until getInstance has run init for the first time; callers must
     * go through getInstance before using it.
     */
    public static ApiService apiSercive;

    private static VMApiManager instance;

    /**
     * Synchronized so that two threads cannot each create an instance, and init finishes before
     * any caller receives the instance.
     */
    public static synchronized VMApiManager getInstance() {
        if (instance == null) {
            instance = new VMApiManager();
            instance.init();
        }
        return instance;
    }

    @Override
    public void init() {
        apiSercive = getRetrofit().create(ApiService.class);
    }

    @Override
    public NetWorkConfig getNetWorkConfig() {
        // A new config object is returned on each call; it only forwards the base address from
        // URLConfig and supplies the fixed key.
        return new NetWorkConfig() {
            @Override
            public String getBaseURL() {
                return URLConfig.getBaseURL();
            }

            @Override
            public String getEncryKey() {
                return "vmosfeedback2019";
            }
        };
    }

    public interface ApiService {

        @POST
        Observable<CommonResult<Void>> postOpinion(@Url String url, @Body String body);

        @POST
        Observable<CommonResult<QuestionListModel>> postGetQuestionList(@Url String url);

        @POST
        Observable<CommonResult<DictNameModel>> postGetTypeList(@Url String url, @Body String body);

        @POST
        Observable<CommonResult<Void>> clickQuestion(@Url String url, @Body String body);
    }
}
