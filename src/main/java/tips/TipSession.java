/*
 * Links a tip to its manager, its activity's tip list and its provider for dismissal and
 * hidden-anchor handling.
 */
package tips;

import java.util.List;

class TipSession implements Tip.TipInterceptor {
    final TipsManager manager;
    final List tips;
    final Tip tip;
    final TipProvider provider;

    TipSession(TipsManager manager, List tips, Tip tip, TipProvider provider) {
        this.manager = manager;
        this.tips = tips;
        this.tip = tip;
        this.provider = provider;
    }
}
