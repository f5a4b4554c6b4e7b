/*
 * Bridges a Callback result into FullscreenAdRepo: invoke casts the incoming value to Boolean and
 * hands it, with the producer scope given at construction, to onFetchComplete.
 */
package quabevio.melvovio.fullscreenAd.repo;

import kotlinx.coroutines.channels.ProducerScope;

import unnamed.Callback;

public final class FullscreenAdFeedCallback implements Callback {
    public final ProducerScope scope;

    public FullscreenAdFeedCallback(ProducerScope producerScope) {
        this.scope = producerScope;
    }

    @Override
    public final void invoke(Object input) {
        FullscreenAdRepo.INSTANCE.onFetchComplete(this.scope, (Boolean) input);
    }
}
