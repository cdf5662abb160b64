/*
 * Builds and runs one query for a single config code against a TangramConfigCtrl. where, whereLike
 * and defaultValue only collect state and return the same builder for chaining. A terminal method
 * then sets entityType (plus collectionType for lists), validates the default and hands
 * EntityQueryParams to QueryExecutor. It gets back either a direct result or an Observable. The
 * condition maps are concurrent, but defaultValue and the two type fields are plain vars shared by
 * every call on the builder.
 */
package com.heytap.nearx.tangramconfig.bean

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.impl.QueryExecutor
import com.heytap.nearx.tangramconfig.observable.Observable
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

class QueryBuilder private constructor(
    private val cloudConfig: TangramConfigCtrl,
    private val configCode: String
) {
    /**
     * Conditions from every where call accumulate here, and a repeated key keeps the value from
     * the latest call. queryLike does the same for whereLike.
     */
    private val queryMap = ConcurrentHashMap<String, String>()
    private val queryLike = ConcurrentHashMap<String, String>()
    private var defaultValue: Any? = null
    /**
     * The list methods set this to List and nothing clears it. After observableList or queryList,
     * a later query or observable on the same builder still sends List as the outer type.
     */
    private var collectionType: Type? = null
    private var entityType: Class<*> = Any::class.java
    
    /**
     * With no default, nothing is checked. For list queries the default must be a List, and only
     * its first element is checked; a null first element throws on the !! check. Otherwise the
     * default's runtime class must be entityType or a subtype of it.
     */
    private fun checkDefaultValue() {
        defaultValue ?: return
        collectionType?.let {
            defaultValue?.run {
                if (this !is List<*>) throw IllegalArgumentException("QueryParams -> DefaultValue Error: $defaultValue must be typeOf $collectionType")
                if (isNotEmpty() && !entityType.isAssignableFrom(this[0]!!::class.java)) {
                    throw IllegalArgumentException("QueryParams -> DefaultValue Error: $defaultValue must be typeOf List<$entityType>")
                }
            }
        } ?: run {
            defaultValue?.run {
                if (!entityType.isAssignableFrom(this::class.java)) {
                    throw IllegalArgumentException("QueryParams -> DefaultValue Error: $defaultValue must be typeOf $entityType")
                }
            }
        }
    }
    
    @Suppress("UNCHECKED_CAST")
    private fun <R> realObservable(): Observable<R> {
        // The result is forced non-null with !!, so a null from queryEntities throws
        // NullPointerException here. queryType carries Observable's companion class, then the
        // outer type (List or the entity class), then the entity class.
        return QueryExecutor.newQuery(cloudConfig, configCode, true)
            .queryEntities(
                EntityQueryParams(
                    configCode, queryMap, queryLike,
                    defaultValue,
                    queryType = listOf(Observable.javaClass, (collectionType ?: entityType), entityType)
                )
            )!! as Observable<R>
    }
    
    @Suppress("UNCHECKED_CAST")
    private fun <R> realQuery(): R {
        // Example: queryList(Foo::class.java) sends queryType [List, List, Foo], and
        // query(Foo::class.java) sends [Foo, Foo, Foo]. A null result is not rejected here and is
        // cast straight to R.
        return QueryExecutor.newQuery(cloudConfig, configCode)
            .queryEntities(
                EntityQueryParams(
                    configCode, queryMap, queryLike,
                    defaultValue,
                    queryType = listOf(collectionType ?: entityType, collectionType ?: entityType, entityType)
                )
            ) as R
    }
    
    fun defaultValue(value: Any): QueryBuilder {
        this.defaultValue = value
        return this
    }
    
    fun <T> observable(entityClass: Class<T>): Observable<T> {
        this.entityType = entityClass
        checkDefaultValue()
        return realObservable()
    }
    
    fun <T> observableList(entityClass: Class<T>): Observable<List<T>> {
        this.collectionType = List::class.java
        this.entityType = entityClass
        checkDefaultValue()
        return realObservable()
    }
    
    fun <T> query(entityClass: Class<T>): T? {
        this.entityType = entityClass
        checkDefaultValue()
        return realQuery()
    }
    
    fun <T> queryList(entityClass: Class<T>): List<T> {
        this.collectionType = List::class.java
        this.entityType = entityClass
        checkDefaultValue()
        return realQuery()
    }
    
    fun where(
        condition: Map<String, String>
    ): QueryBuilder {
        queryMap.putAll(condition)
        return this
    }
    
    fun whereLike(
        condition: Map<String, String>
    ): QueryBuilder {
        queryLike.putAll(condition)
        return this
    }

    companion object {
        /**
         * The constructor is private, so this internal factory creates every builder, each
         * starting with empty conditions and no default.
         */
        internal fun from(
            cloudConfig: TangramConfigCtrl,
            configCode: String
        ): QueryBuilder {
            return QueryBuilder(cloudConfig, configCode)
        }
    }
}
