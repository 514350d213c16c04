/*
 * Condition whose execute always returns null, which doCondition treats as not satisfied.
 */
package ncr.realgate.platform.tool.real;

import java.util.Map;

/**
 * テスト用のコンディション。executeは常にnullを返す。
 */
class TestCondition extends Condition {
    public Object execute (Map map) throws Exception {
        return null;
    }
}
