/*
 * Turns a reflected method and the arguments of one call into a KwaiHttpRequest. The first POST or
 * GET annotation on the method sets the method and the URL (host value plus path). Then each
 * parameter's Param or Cookie annotations copy the matching argument into named params, path
 * values or cookies. The class keeps no state, and create is the entry point.
 */
package com.kwai.common.internal.net;

import android.text.TextUtils;

import com.kwai.common.internal.net.annotation.Cookie;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public class KwaiHttpRequestFactory {

    public static KwaiHttpRequest create(Method method, Object[] args){
        KwaiHttpRequest kwaiHttpRequest = new KwaiHttpRequest();
        // 解析方法上面的注解
        parseMethodAnnotation(method,args,kwaiHttpRequest);
        return kwaiHttpRequest;
    }

    private static void parseMethodAnnotation(Method method, Object[] args, KwaiHttpRequest kwaiHttpRequest) {
        Annotation[] annotations = method.getAnnotations();
        // The break means only the first POST or GET annotation found counts. With neither, the
        // request stays GET with an empty URL.
        if(annotations != null && annotations.length != 0){
            for (Annotation annotation:annotations){
                if(annotation instanceof POST){
                    POST postMethodModel= (POST) annotation;
                    String host_url = postMethodModel.host().value();
                    String path = postMethodModel.path();
                    kwaiHttpRequest.setPostUrl(host_url+path);
                    // The JSON flag is only set for POST. GET requests keep the default false.
                    kwaiHttpRequest.setFormatParams2Json(postMethodModel.paramToJson());
                    break;
                }else if(annotation instanceof GET){
                    GET getMethodModel = (GET)annotation;
                    String host_url = getMethodModel.host().value();
                    String path = getMethodModel.path();
                    kwaiHttpRequest.setGetUrl(host_url + path);
                    break;
                }
            }
        }
        // 解析方法参数
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        // Links each row of parameter annotations to the argument at the same position, since both
        // follow declaration order.
        int paramIndex = 0;
        for (Annotation[] parameterAnnotation:parameterAnnotations){
            for (Annotation annotation:parameterAnnotation){
                if(annotation instanceof Param){
                    // 参数
                    Param param = (Param)annotation;
                    String key = param.value();
                    boolean encoded = param.encoded();
                    if(TextUtils.isEmpty(key)){
                        // Without a name, the key becomes the argument's class name, for example
                        // "java.lang.Integer" for an int argument.
                        key = args[paramIndex].getClass().getName();
                    }
                    Object value = args[paramIndex];
                    boolean inPath = param.inPath();
                    if(encoded){
                        value = URLEncoder.encode(value.toString());
                    }
                    if(!inPath){
                        // Stored as a string, so the original object type is lost before url() or
                        // the body reads it.
                        kwaiHttpRequest.setParam(key, value.toString());
                    }else {
                        // Path values ignore the key and fill the URL's format slots in parameter
                        // order.
                        kwaiHttpRequest.setParamInPath(value.toString());
                    }
                }else if(annotation instanceof Cookie){
                    // cookie
                    Cookie param = (Cookie)annotation;
                    String key = param.value();
                    boolean encoded = param.encoded();
                    if(TextUtils.isEmpty(key)){
                        key = args[paramIndex].getClass().getName();
                    }
                    // The cookie value is the argument's toString form, URL-encoded when the
                    // annotation asks for it.
                    String value = args[paramIndex].toString();
                    if(encoded){
                        value = URLEncoder.encode(value);
                    }
                    kwaiHttpRequest.setCookie(key, value);
                }
            }
            // one index step per method parameter, matching args
            paramIndex++;
        }
    }

}
