package event;

/**
 * Posted on EventBus when the user subscribed to a channel or took the subscription back.
 */
public class ScribeSuccessEvent {
}
