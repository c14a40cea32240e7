package com.yk.bdrecruit.api;

import com.selveno.bdconnector.entity.Result;
import com.yk.bdrecruit.entity.MessageList;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Recruit messages of the user whose id is uid.
 */
public interface RecruitApi {
    /**
     * The user's chat rooms, latest message first; each room's id is the other party.
     */
    @GET("recruit/api/message/rooms")
    Observable<Result<List<MessageList>>> getRooms(@Query("uid") String uid);

    /**
     * The body holds uid (the sender) and html, the message; its data-to attribute names the recipient.
     * The answer's data is the message sent.
     */
    @POST("recruit/api/message/send")
    Observable<Result<String>> send(@Body Map<String, String> message);

    /**
     * The URL of the user's photo.
     */
    @GET("recruit/api/user/photo")
    Observable<Result<String>> getPhoto(@Query("uid") String uid);
}
