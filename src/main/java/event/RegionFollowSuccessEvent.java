package event;

/**
 * Posted on EventBus when the user followed or unfollowed a region.
 */
public class RegionFollowSuccessEvent {
}
