package io.reactivex.rxjava3.core;

import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

/**
 * Stand-in for the Retrofit call adapter that lets API interfaces return the minified
 * {@link e0_2}: it hands on to Retrofit's own RxJava 3 adapter for an Observable of the same
 * type and wraps that Observable in an e0_2.
 */
public final class e0_2CallAdapterFactory extends CallAdapter.Factory {
    private final RxJava3CallAdapterFactory rxJava = RxJava3CallAdapterFactory.create();

    public static e0_2CallAdapterFactory create() {
        return new e0_2CallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != e0_2.class) {
            return null;
        }
        Type itemType = getParameterUpperBound(0, (ParameterizedType) returnType);
        Type observableType = TypeToken.getParameterized(Observable.class, itemType).getType();
        @SuppressWarnings("unchecked")
        CallAdapter<Object, Observable<Object>> observable =
                (CallAdapter<Object, Observable<Object>>) rxJava.get(observableType, annotations, retrofit);
        return new CallAdapter<Object, e0_2<Object>>() {
            @Override
            public Type responseType() {
                return observable.responseType();
            }

            @Override
            public e0_2<Object> adapt(Call<Object> call) {
                return new e0_2<>(observable.adapt(call));
            }
        };
    }
}
