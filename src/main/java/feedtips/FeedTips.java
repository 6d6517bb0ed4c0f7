package feedtips;

/**
 * The feed tips; TipsManager keeps their flags under this class's simple name.
 */
public final class FeedTips {

    private FeedTips() {
    }
}
