/*
 * Holds one configured HTTP request and runs it through the ApiService proxies from ApiClient.
 * execute picks an ApiService method for the given HttpMethod, shows loading, and enqueues the
 * resulting call with a ResponseCallback built from this request's listeners. post and upload are
 * shortcuts that choose the method: post chooses between form and raw body. The call field holds
 * the call in flight, which execute cancels before sending again and which the loading dialog can
 * cancel through cancelCall.
 */
package api;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;

import app.loading.LoadingDialog;
import app.network.CancelListener;
import app.network.ErrorListener;
import app.network.FailureListener;
import app.network.ProgressListener;
import app.network.ResponseCallback;
import app.network.StringSuccessListener;
import app.network.SuccessListener;
import network.bean.RequestType;

/**
 * Holds one configured request. Apart from cancelListener and call, every field is fixed at
 * construction.
 */
public final class RetrofitRequest<T> {
	public final String url;
	public final RequestType<T> responseType;

	public final HashMap<String, Object> params;
	public final String tag;
	public final String contentType;
	public final String path;
	public final ProgressListener progressListener;
	public final SuccessListener<? super T> successListener;
	public final StringSuccessListener stringListener;
	public final FailureListener failureListener;
	public final ErrorListener errorListener;
	public final RequestBody body;
	public final boolean parseData;

	public CancelListener cancelListener = null;
	public final File file;
	public final List<File> files;
	public final Context context;

	/**
	 * The Retrofit call in flight. It is replaced by each execute and set to null when cancelled.
	 */
	public Call<String> call = null;


	public static <T> RequestBuilder<T> newBuilder(RequestType<T> responseType) {
		return new RequestBuilder<T>(responseType);
	}

	public RetrofitRequest(String url,
					HashMap<String, Object> params,
					String tag,
					String contentType,
					String path,
					ProgressListener progressListener,
					SuccessListener<? super T> successListener,

					CancelListener cancelListener,
					StringSuccessListener stringListener,
					FailureListener failureListener,
					ErrorListener errorListener,
					RequestBody body,
					RequestType<T> responseType,
					boolean parseData,

					File file,
					Context context,
					List<File> files) {
		this.url = url;
		this.responseType = responseType;
		this.params = params;
		this.tag = tag;
		this.contentType = contentType;
		this.path = path;
		this.progressListener = progressListener;
		this.successListener = successListener;

		this.cancelListener = cancelListener;
		this.stringListener = stringListener;
		this.failureListener = failureListener;
		this.errorListener = errorListener;
		this.body = body;
		this.parseData = parseData;

		this.file = file;
		this.context = context;
		this.files = files;
	}

	public HashMap<String, Object> getParams() {
		return params;
	}

	/**
	 * Sets call to null after cancelling, so a later execute does not cancel the same call twice.
	 */
	private void cancelCall() {
		if (call != null) {
			call.cancel();
			call = null;
		}
	}

	/**
	 * With no body, params go as a form POST. With a body, params must be empty or a
	 * RuntimeException is thrown before anything is sent.
	 */
	public void post() {
		if (body == null) {
			execute(HttpMethod.POST);
		} else {
			if (!params.isEmpty()) {
				throw new RuntimeException("params must be null!");
			}
			execute(HttpMethod.POST_RAW);
		}
	}

	/**
	 * Sends the single file field as multipart, so file must be set, because execute calls
	 * file.getName().
	 */
	public void upload() {
		execute(HttpMethod.UPLOAD);
	}

	/**
	 * Builds a fresh ResponseCallback from the current listener fields. The argument order differs
	 * from the constructor's, so errorListener comes after parseData here.
	 */
	public final Callback<String> createCallback() {
		return new ResponseCallback<T>(
				this.progressListener,
				this.successListener,
				this.cancelListener,
				this.stringListener,
				this.failureListener,
				this.parseData,
				this.errorListener,
				this.responseType);
	}

	public final void execute(HttpMethod method) {
		LogUtils.d(new Object[]{"request", "" + method.name()});
		// This is the intercepted API. The UPLOAD and MULTI_UPLOAD cases use ApiClient.getRawApi()
		// instead, so their requests skip the interceptors.
		ApiService api = ApiClient.getApi();

		// Cancels the previous call so that running the same request again cannot deliver two
		// responses.
		if (this.call != null) {
			this.call.cancel();
			this.call = null;
		}

		if (this.progressListener != null) {
			this.progressListener.showLoading();
		}

		// cancelling the loading dialog also cancels the pending call
		if (this.context instanceof Activity) {
			// The loading dialog appears only for Activity contexts. progressListener is notified
			// either way.
			LoadingDialog.show(context, this::cancelCall);
		}


		switch (method) {
			case GET:
				this.call = api.getWithQuery(url, params);
				break;
			case PUT:
				this.call = api.putForm(url, params);
				break;
			case DELETE:
				this.call = api.deleteWithQuery(url, params);
				break;
			case POST:
				this.call = api.postForm(url, params);
				break;
			case PUT_RAW:
				this.call = api.putBody(url, body);
				break;
			case POST_RAW:
				LogUtils.d("onResponse", "POST_RAW " + url);
				this.call = api.postBody(url, body);
				break;
			case UPLOAD:
				final RequestBody requestBody
						= RequestBody.create(MediaType.parse(MultipartBody.FORM.toString()), file);
				final MultipartBody.Part body
						= MultipartBody.Part.createFormData("name", file.getName(), requestBody);

				// Values are turned into strings by concatenation, so a value of 2 becomes "2" and
				// a null value becomes "null".
				HashMap<String, String> map = new HashMap<>();
				for (Map.Entry<String, Object> stringObjectEntry : params.entrySet()) {
					map.put("" + stringObjectEntry.getKey(), "" + stringObjectEntry.getValue());
				}
				this.call = ApiClient.getRawApi().uploadFile(url, map, body);

				break;
			case MULTI_UPLOAD:
				// With an empty list, call stays null, and the else branch below hides the
				// loading.
				if (!files.isEmpty()) {
					// This local list shadows the files field, so the source files are read
					// through this.files.
					List<MultipartBody.Part> files = new ArrayList<>();
					for (int i = 0; i < this.files.size(); i++) {
						File partFile = this.files.get(i);
						RequestBody requestBody2
								= RequestBody.create(MediaType.parse(MultipartBody.FORM.toString()), partFile);
						MultipartBody.Part body2
								= MultipartBody.Part.createFormData("name", partFile.getName(), requestBody2);
						files.add(body2);
					}
					HashMap<String, String> map2 = new HashMap<>();
					for (Map.Entry<String, Object> stringObjectEntry : params.entrySet()) {
						map2.put("" + stringObjectEntry.getKey(), "" + stringObjectEntry.getValue());
					}
					this.call = ApiClient.getRawApi().uploadFiles(url, map2, files);
				}
				break;
		}

		LogUtils.d("onResponse", "call != null = " + (call != null));
		if (this.call != null) {
			// A new callback is built per enqueue so that it captures the current value of the
			// mutable cancelListener.
			this.call.enqueue(createCallback());
		} else {
			// No call will end the loading shown above, so it ends here.
			if (this.progressListener != null) {
				this.progressListener.hideLoading();
			}
			LoadingDialog.dismissAll();
		}
	}
}
