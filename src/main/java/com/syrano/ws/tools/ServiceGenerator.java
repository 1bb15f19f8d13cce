/*
 * Builds Retrofit service proxies for the production API host, using Gson conversion and an OkHttp
 * client whose single interceptor stamps each request with application, SDK and device headers. A
 * shared static client builder holds the timeouts. Each createService call clears that builder's
 * interceptors, adds a fresh one bound to the given context, preferences and token, and then
 * builds a client from it. Device data is gathered inside the interceptor, so every request
 * carries values current at send time.
 */
package com.syrano.ws.tools;

import android.content.Context;

import com.syrano.ws.models.AccessToken;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

	/**
	 * A single shared builder is used by all services. Each createService call resets its
	 * interceptors, so the calls are synchronized.
	 */
	private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                                                            .connectTimeout(8, TimeUnit.SECONDS)
                                                            .readTimeout(14, TimeUnit.SECONDS)
                                                            .retryOnConnectionFailure(true);

	/**
	 * Public entry point; it passes a null token, so services created here send no Authorization
	 * header.
	 */
	public static <S> S createService(Context context, APIpref prefs, Class<S> serviceClass, boolean useTls) {
		return createService(context, prefs, serviceClass, null, useTls);
	}

	/**
	 * The clear-add-build sequence on the shared builder must not interleave between threads, or
	 * one caller's client could be built with another caller's interceptor or with none.
	 */
	private static synchronized <S> S createService(final Context context, final APIpref prefs, Class<S> serviceClass, final AccessToken token, boolean useTls) {
        // The host always comes from index 0 of the host list; useTls only selects the scheme,
        // giving "https" or "http" followed by that host.
        String server = prefs.getProdServer();

		Retrofit.Builder builder =
				new Retrofit.Builder()
						.addConverterFactory(GsonConverterFactory.create());

		// Init HTTP client with the request headers
        initHttpClient(context, prefs, token);
		// Built after initHttpClient so this client holds the interceptor that was just added.
		OkHttpClient client = httpClient.build();

		if (useTls) {
			builder.baseUrl(APIpref.HTTPS + server);
		} else {
			builder.baseUrl(APIpref.HTTP + server);
		}

		return builder
				.client(client)
				.build()
				.create(serviceClass);
	}


    // Init HTTP client adding application and device headers to every request
    private static void initHttpClient(final Context context, final APIpref prefs, final AccessToken accessToken) {
        // Clearing first leaves exactly one interceptor per build; without it each call would
        // stack another header interceptor onto the shared builder.
        httpClient.interceptors().clear();

        httpClient.retryOnConnectionFailure(true);
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // A fresh snapshot on every request keeps connectivity and screen values current,
                // at the cost of querying system services each time.
                DeviceInformation deviceInfo = new DeviceInformation(context);

                // These ten values are read raw and then passed through strip, because OkHttp's
                // header() rejects non-ASCII characters. For example, an application name "Café™"
                // is sent as "Cafe".
                String applicationName = prefs.getApplicationName();
                String applicationVersion = prefs.getApplicationVersion();
                String deviceOS = deviceInfo.getOS();
                String osVersionName = deviceInfo.getSystemVersionName();
                String sdkName = prefs.getSdkName();
                String sdkVersion = prefs.getSdkVersion();
                String deviceConnectivity = deviceInfo.getConnectivity();
                String deviceScreenDiagonal = deviceInfo.getScreenDiagonal();
                String deviceScreenHeight = deviceInfo.getScreenHeight();
                String deviceScreenWidth = deviceInfo.getScreenWidth();

                // Strip parameters
                applicationName = strip(applicationName);
                applicationVersion = strip(applicationVersion);
                deviceOS = strip(deviceOS);
                osVersionName = strip(osVersionName);
                sdkName = strip(sdkName);
                sdkVersion = strip(sdkVersion);
                deviceConnectivity = strip(deviceConnectivity);
                deviceScreenDiagonal = strip(deviceScreenDiagonal);
                deviceScreenHeight = strip(deviceScreenHeight);
                deviceScreenWidth = strip(deviceScreenWidth);

                // ApplicationInstanceId, ApiKey, DeviceName and DeviceSystemVersion are not
                // stripped. OkHttp's header() throws on a null value, and SDKPref can return null
                // for the first two, which are then sent empty.
                Request.Builder request = original.newBuilder()
                        .header("Accept", "application/json")
                        .header("ApplicationInstanceId", StringUtils.defaultString(prefs.getApplicationInstanceId()))
                        .header("ApplicationName", applicationName)
                        .header("ApplicationVersion", applicationVersion)
                        .header("ApiKey", StringUtils.defaultString(prefs.getApiKey()))
                        .header("DeviceOS", deviceOS)
                        .header("DeviceName", deviceInfo.getName())
                        .header("DeviceSystemVersion", deviceInfo.getSystemVersion())
                        .header("DeviceSystemVersionName", osVersionName)
                        .header("SdkName", sdkName)
                        .header("SdkVersion", sdkVersion)
                        .header("DeviceConnectivity", deviceConnectivity)
                        .header("DeviceScreenDiagonal", deviceScreenDiagonal)
                        .header("DeviceScreenHeight", deviceScreenHeight)
                        .header("DeviceScreenWidth", deviceScreenWidth);


                // Use Bearer only if we have a connection authorization
                // else we won't use this field
                if (accessToken != null) {
                    // The value joins token type and token with a space, e.g. "Bearer" and "abc"
                    // give "Bearer abc"; the original method and body are re-applied unchanged.
                    request.header("Authorization", accessToken.getTokenType() + " " + accessToken.getToken())
                            .method(original.method(), original.body());
                }

                // header() replaces any header of the same name that the service method had
                // already set, so these values win.
                return chain.proceed(request.build());
            }
        });
    }

    // Unescape, remove accents and drop non-ASCII characters
    private static String strip(String str) {
        // Order matters: Java escapes such as a Unicode escape sequence are decoded first so that
        // accent stripping sees the real letter. Accents are then removed by decomposition, and
        // any character still outside ASCII, such as '™', is dropped.
        return StringUtils.stripAccents(StringEscapeUtils.unescapeJava(str)).replaceAll("[^\\p{ASCII}]", "");
    }

}
