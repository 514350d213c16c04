package ncr.realgate.platform.tool.real;

import java.util.Map;

/**
 * A variable node whose object takes part in the setup of a context (ContextManager#setup): the
 * typed objects of the context are injected into it again, and it is initialized inside the
 * setup's database transaction.
 */
public interface ResourceNode {
    /**
     * Injects the typed objects of env (DIHelper) into the node's object again.
     * @param original false when env belongs to a copy made by ContextManager#newInstance
     */
    void reInjectInterface(Map env, boolean original) throws Exception;

    boolean isInitializable();

    /**
     * Runs the initializer method and the initializing calls on the node's object.
     * @param original false when env belongs to a copy made by ContextManager#newInstance
     */
    void initialize(Map env, boolean original) throws Exception;
}
