/*
 * Bundles a campaign's meta, its account and its content; the fields are final, but the extras
 * JSONObject inside content can still be changed.
 */
package selfhandled;

import core.AccountMeta;

/**
 * A self-handled in-app handed to the app's listener.
 */
public final class SelfHandledData {
    public final SelfHandledMeta meta;
    public final AccountMeta accountMeta;
    public final SelfHandledContent content;

    public SelfHandledData(SelfHandledMeta meta, AccountMeta accountMeta, SelfHandledContent content) {
        this.meta = meta;
        this.accountMeta = accountMeta;
        this.content = content;
    }
}
