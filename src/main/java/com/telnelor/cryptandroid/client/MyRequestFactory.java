/*
 * Declares the RequestFactory contract the client uses. Each nested RequestContext maps by its
 * ServiceName to a server class, and each accessor at the bottom opens a fresh context of that
 * type. Instance requests are bound to a proxy with using() and then fired, as CryptApi.doJoin
 * does with loginRequest().makeDB(). A proxy should be created in, and fired from, one context.
 */
package com.telnelor.cryptandroid.client;

import com.telnelor.cryptandroid.shared.LoginProxy;
import com.telnelor.cryptandroid.shared.MessageProxy;
import com.telnelor.cryptandroid.shared.RegistrationInfoProxy;
import com.google.web.bindery.requestfactory.shared.InstanceRequest;
import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.RequestContext;
import com.google.web.bindery.requestfactory.shared.RequestFactory;
import com.google.web.bindery.requestfactory.shared.ServiceName;

public interface MyRequestFactory extends RequestFactory {
    
    @ServiceName("com.telnelor.cryptandroid.server.HelloWorldService")
    interface HelloWorldRequest extends RequestContext {
        Request<String> getMessage();
    }

    @ServiceName("com.telnelor.cryptandroid.server.Login")
    interface LoginRequest extends RequestContext {
        /**
         * Each of these runs on the server against the login proxy it is bound to and replies with
         * a String.
         */
        public InstanceRequest<LoginProxy, String> send();
        public InstanceRequest<LoginProxy, String> makeDB();
        public InstanceRequest<LoginProxy, String> CompareToDeviceId();
    }
    
    @ServiceName("com.telnelor.cryptandroid.server.RegistrationInfo")
	interface RegistrationInfoRequest extends RequestContext {
        /**
         * These return Void, so a receiver learns only whether the call succeeded or failed.
         */
        public InstanceRequest<RegistrationInfoProxy, Void> unregister();
        public InstanceRequest<RegistrationInfoProxy, Void> register();
    }
    
    @ServiceName("com.telnelor.cryptandroid.server.Message")
    interface MessageRequest extends RequestContext {
        public InstanceRequest<MessageProxy, String> send();
    }

    HelloWorldRequest helloWorldRequest();
    RegistrationInfoRequest registrationInfoRequest();
    LoginRequest loginRequest();
    MessageRequest messageRequest();
        
    
}
