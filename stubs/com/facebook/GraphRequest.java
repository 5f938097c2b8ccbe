// Stand-in for Facebook's GraphRequest (not the real SDK): no network; "me" and "/{id}/picture" are answered
// from the access token the request carries, on the main thread after executeAsync returns.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /** Base of the made-up picture urls; nothing is served there. */
    static final String PICTURE_URL_BASE = "https://facebook-stand-in.invalid/";

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, response -> {
            if (callback != null) {
                callback.onCompleted(response.getJsonObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public String getVersion() {
        return "stand-in";
    }

    /**
     * Unlike the SDK's executeAsync, which sends the request over the network and returns a
     * GraphRequestAsyncTask, this one builds the answer at once on the calling thread, returns
     * nothing and posts only the callback to the main thread.
     */
    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null) {
            return error("An active access token must be used to query the graph.");
        }
        // Only GET is answered here, while the SDK's HttpMethod also has POST and DELETE, which
        // send requests.
        if (httpMethod != HttpMethod.GET) {
            return error("Unsupported method " + httpMethod);
        }
        String path = graphPath == null ? "" : graphPath;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        try {
            if (path.equals("me")) {
                return new GraphResponse(me(), null);
            }
            String[] parts = path.split("/");
            if (parts.length == 2 && !parts[0].isEmpty() && parts[1].equals("picture")) {
                JSONObject result = new JSONObject();
                result.put("data", picture(parts[0],
                        parameters.getString("width", "50"), parameters.getString("height", "50")));
                return new GraphResponse(result, null);
            }
        } catch (JSONException e) {
            return error(e.getMessage());
        }
        return error("Unknown path " + graphPath);
    }

    /** Every field of the "fields" parameter the stand-in knows (id and name if none is asked for). */
    private JSONObject me() throws JSONException {
        String userId = accessToken.userId;
        JSONObject all = new JSONObject();
        all.put("id", userId);
        all.put("name", "User " + userId);
        all.put("first_name", "User");
        all.put("last_name", userId);
        all.put("email", "user" + userId + "@facebook-stand-in.invalid");
        JSONObject picture = new JSONObject();
        picture.put("data", picture(userId, "50", "50"));
        all.put("picture", picture);

        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) {
            fields = "id,name";
        }
        JSONObject result = new JSONObject();
        for (String field : fields.split(",")) {
            String name = field.trim();
            if (all.has(name)) {
                result.put(name, all.get(name));
            }
        }
        return result;
    }

    private static JSONObject picture(String userId, String width, String height) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("url", PICTURE_URL_BASE + userId + "/picture?width=" + width + "&height=" + height);
        data.put("width", toInt(width));
        data.put("height", toInt(height));
        data.put("is_silhouette", false);
        return data;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 50;
        }
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, new FacebookRequestError(message));
    }
}
