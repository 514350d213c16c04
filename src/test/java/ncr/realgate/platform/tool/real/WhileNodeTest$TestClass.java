package ncr.realgate.platform.tool.real;

/**
 * テスト用の補助クラス.
 */
class TestClass {

    /**
     * The counter starts at zero, and each up() call adds exactly one.
     */
    int count = 0;
    public void up() {
        this.count++;
    }
    public int getCount() {
        return this.count;
    }

}
