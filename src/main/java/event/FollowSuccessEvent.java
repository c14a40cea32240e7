package event;

/**
 * Posted on EventBus when the user followed or unfollowed another user.
 */
public class FollowSuccessEvent {
}
