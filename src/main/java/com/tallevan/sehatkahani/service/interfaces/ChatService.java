package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.entities.NotificationEntity;
import com.tallevan.sehatkahani.entities.chat.ChatMessageListResponse;
import com.tallevan.sehatkahani.entities.chat.InitCallEntity;
import com.tallevan.sehatkahani.entities.chat.StringResponse;
import com.tallevan.sehatkahani.service.input.NewSessionInput;
import com.tallevan.sehatkahani.service.input.SendChatMessageInput;
import com.tallevan.sehatkahani.service.response.TextChatMessageResponseSK;

import app.network.ServiceCall;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * This interface contains the services for the chat feature.
 */
public interface ChatService {
    
    /**
     * This service creates a new chat session.
     * @param input {@link NewSessionInput}
     * @return {@link InitCallEntity}
     */
    @POST("chat/init")
    ServiceCall<InitCallEntity> createNewSession(@Body NewSessionInput input);

    /**
     * This API gets chat history from server.
     * 
     * @param consultationId consultation id.
     * @param offset offset value in number.
     * @param limit limit value in number.
     * @return {@link ChatMessageListResponse}
     */
    @GET("chat/history")
    ServiceCall<ChatMessageListResponse> getChatHistory(@Query("consultationId") int consultationId, @Query("offset") int offset,
                                                        @Query("limit") int limit);

    /**
     * This API gets message from server.
     * 
     * @param chatSessionId chat session id.
     * @param messageId message id.
     * @param consultationId the consultation id the message relates to.
     * @return {@link TextChatMessageResponseSK}
     */
    @GET("chat/{chatSessionId}/messages/{messageId}")
    ServiceCall<TextChatMessageResponseSK> getMessage(@Path("chatSessionId") int chatSessionId, @Path("messageId") int messageId,
                                                      @Query("consultationId") int consultationId);


    /**
     * This API allows any user to send message on the chat. 
     * 
     * @param chatSessionId chat session id.
     * @param input {@link SendChatMessageInput}
     * @return {@link TextChatMessageResponseSK}
     */
    @POST("chat/{chatSessionId}/messages")
    ServiceCall<TextChatMessageResponseSK> sendMessage(@Path("chatSessionId") int chatSessionId, @Body SendChatMessageInput input);
    
    /**
     * This API allows any user to send message on the chat. 
     *
     * @param chatSessionId chat session id.
     * @param keys the parameters map
     * @param file the file part
     * @return {@link TextChatMessageResponseSK}
     */
    @Multipart
    @POST("chat/{chatSessionId}/messages")
    ServiceCall<TextChatMessageResponseSK> sendMessage(@Path("chatSessionId") int chatSessionId, @PartMap HashMap<String, RequestBody> keys,
                                                 @Part MultipartBody.Part file);
    
    /**
     * This API gets the call status information while in a call.
     * 
     * @param consultationId the consultation identifier.
     * @param chatSessionId the chat session identifier.
     * @return {@link NotificationEntity}
     */
    @GET("chat/call/{consultationId}")
    ServiceCall<NotificationEntity> getCallStatusInCalling(@Path("consultationId") int consultationId, @Query("chatSessionId") int chatSessionId);

    /**
     * Get file from signed url.
     * @param key the key part of signed url
     * @param type the file type.
     * @return {@link StringResponse}
     */
    @GET("files/signedurl")
    ServiceCall<StringResponse> getFileFromSignedURL(@Query("key") String key, @Query("type") String type);
}
