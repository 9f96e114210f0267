package http;

import okhttp3.Callback;

/**
 * Http.post 的回调：调用方传入的 okhttp3 Callback
 */
public interface RequestCallback extends Callback {
}
