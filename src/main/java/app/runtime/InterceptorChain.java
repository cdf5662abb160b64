package app.runtime;

import com.heytap.epona.Request;
import com.heytap.epona.Response;
import com.heytap.epona.a_2;
import com.heytap.epona.d_2;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a chain of interceptors.
 * It allows the sequential execution of a series of interceptors for a given request.
 * The chain continues until all interceptors have been executed, then the final callback is reached.
 */
class InterceptorChain implements d_2.a_2 {
    private final int index;
    private final Request request;
    private final a_2 callback;
    private final boolean async;
    private final List<d_2> interceptors = new ArrayList<>();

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
    InterceptorChain(List<d_2> interceptors,
                     int index,
                     Request request,
                     a_2 callback,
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
    public a_2 callback() {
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
            d_2 interceptor = interceptors.get(index);
            interceptor.a(next);
        } else {
            // Reached only if every interceptor calls proceed on the chain it was given; one that
            // does not stops the request here.
            callback.onReceive(Response.d());
        }
    }

    @Override
    public Request request() {
        return request;
    }
}
