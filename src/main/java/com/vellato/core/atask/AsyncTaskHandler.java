package com.vellato.core.atask;

import java.util.Hashtable;

/**
 * 异步任务的处理器。任何用来处理异步任务的类都必须实现此接口。
 */
public interface AsyncTaskHandler {

    /**
     * 初始化，为异步任务处理器传递必要的资源。<br>
     * 初始化的时机位于执行此任务处理器的任务之前。对于一个类的一个实例，只会被调用一次。
     */
    void init(Hashtable<String, String> params) throws Exception;

    /**
     * 处理异步任务。
     */
    void handle(Object taskData) throws Exception;
}
