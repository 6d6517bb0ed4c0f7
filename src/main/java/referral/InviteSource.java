package referral;

/**
 * Where the recipients of an invite request come from.
 */
public interface InviteSource {
}
