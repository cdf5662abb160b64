package com.oplus.summary;

// Handed to ISummaryBinderPool.queryBinder by the caller; the services watch its binder to learn
// when the caller's process dies.
interface ISummaryBinderPoolCallback {
}
