package app.runtime;

import com.heytap.epona.Request;
import com.heytap.epona.Response;
import com.heytap.epona.Call;
import com.heytap.epona.Interceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a chain of interceptors.
 * It allows the sequential execution of a series of interceptors for a given request.
 * The chain continues until all interceptors have been executed, then the final callback is reached.
 */
class InterceptorChain implements Interceptor.Chain {
    private final int index;
    private final Request request;
    private final Call.Callback callback;
    private final boolean async;
    private final List<Interceptor> interceptors = new ArrayList<>();

    /**
     * Constructor for the InterceptorChain.
     * Initializes the chain with a list of interceptors, request, callback, and async flag.
     *
     * @param interceptors The list of interceptors in the chain.
     * @param index        The index of the current interceptor.
     * @param request      The request being processed.
     * @param callback     The callback to be invoked after processing.
     * @param async        Whether the processing should be asynchronous.
     */
    InterceptorChain(List<Interceptor> interceptors,
                     int index,
                     Request request,
                     Call.Callback callback,
                     boolean async) {
        // Copies the list, so later changes to the caller's list do not affect this chain.
        this.interceptors.addAll(interceptors);
        this.index = index;
        this.request = request;
        this.callback = callback;
        this.async = async;
    }

    private InterceptorChain copyWithIndex(int index) {
        return new InterceptorChain(interceptors, index, request, callback, async);
    }

    @Override
    public Call.Callback callback() {
        return callback;
    }

    @Override
    public boolean isAsync() {
        return async;
    }

    @Override
    public void proceed() {
        // Each step hands the interceptor at index a new chain one step further. With two
        // interceptors, index 0 and 1 run them and index 2 reaches the callback.
        if (index < interceptors.size()) {
            InterceptorChain next = copyWithIndex(index + 1);
            Interceptor interceptor = interceptors.get(index);
            interceptor.intercept(next);
        } else {
            // Reached only if every interceptor calls proceed on the chain it was given; one that
            // does not stops the request here.
            callback.onReceive(Response.defaultErrorResponse());
        }
    }

    @Override
    public Request request() {
        return request;
    }
}
