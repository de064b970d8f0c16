/*
 * Lets Retrofit service methods return a Flow by inspecting each declared return type and building
 * a FlowCallAdapter for the type the flow emits. Flow<Response<T>> yields an adapter for T with
 * the flag false, a plain Flow<T> one for T with true, and both receive the async value fixed at
 * create.
 */
package me.torvarex.app.network

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import kotlinx.coroutines.flow.Flow

import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit

/**
 * 写自己的CallAdapterFactory
 */
class FlowAdapterFactory private constructor(private val async: Boolean) : CallAdapter.Factory() {

    companion object {
        @JvmStatic
        fun create(async: Boolean = false): FlowAdapterFactory = FlowAdapterFactory(async)
    }

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // Returning null tells Retrofit this factory does not handle the type, so it moves on to
        // the next registered factory.
        if (getRawType(returnType) != Flow::class.java) {
            return null
        }

        // A raw Flow with no type argument leaves nothing to adapt, so it is rejected rather than
        // guessed.
        if (returnType !is ParameterizedType) {
            throw IllegalArgumentException("the flow type  is error")
        }
        val responseType = getParameterUpperBound(0, returnType) // 获取流对象的类型
        val rawFlowType = getRawType(responseType) // 获取流中泛型的原始类型

        // For Flow<Response<User>> the adapter gets User and false; for Flow<User> it gets User
        // and true.
        return if (rawFlowType == Response::class.java) {
            if (responseType !is ParameterizedType) {
                throw IllegalArgumentException(
                    "Response must be parameterized" +
                            " as Response<Foo> or Response<? extends Foo>"
                )
            }
            val resultType = getParameterUpperBound(0, responseType)
            FlowCallAdapter<Any>(resultType, false, async)
        } else {
            FlowCallAdapter<Any>(responseType, true, async)
        }
    }
}
