package chrono.mixin.client;

/**
 * Placeholder; registers no injections.
 */
public final class ItemInHandRendererFreezeMixin {

    /**
     * Non-instantiable holder with no mixin annotation, so nothing is applied.
     */
    private ItemInHandRendererFreezeMixin() {}
}
