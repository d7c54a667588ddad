/**
 * Runs one loading step on its own thread and reports back through result and progress. Task 0
 * sets up input masks and text, loads three resources, marks HG ready and shows any pending
 * message, then loads the cache, module and menus. The rest (entering the state, finishing the
 * load, preloading except for task 3, collecting garbage and resetting activity timing) runs for
 * every task id unless the wrap return or an exception stops it first.
 */
final class LoadTask extends Thread {
    protected int taskId;
    protected int arg;
    protected int result;
    /**
     * Reaches 100 only when every step completes; it stays 0 on the wrap return or a failure.
     */
    protected int progress = 0;

    protected LoadTask(int taskId, int arg) {
        this.taskId = taskId;
        this.arg = arg;
        this.result = -1;
    }

    public final void run() {
        try {
            switch (this.taskId) {
                case 0:
                    InputTracker.rebuildMasks();
                    TextWrapper.init();
                    Layout.loadResource("/gt");
                    Layout.loadResource("/c");
                    Layout.loadResource("/f");
                    HG.ready = true;
                    if (HG.getMessageId() != -1) {
                        HG.showMessage(HG.getMessageId(), HG.isMessageWrap(), HG.isMessageClosable());
                    }

                    // A wrapping message ends the run here, leaving result at -1 and progress at
                    // 0.
                    if (HG.isMessageWrap()) {
                        return;
                    }

                    EntryCache.loadTable();
                    EntryCache.resetCache();
                    ModuleBridge.load();
                    TextWrapper.load();
                    GameScreen.loadMenus();
                    break;
                default:
                    break;
            }

            int state;
            // result keeps -1 unless enterState returns another value.
            if ((state = GameScreen2.enterState(this.taskId)) != -1) {
                this.result = state;
            }

            Layout.finishLoad();
            if (this.taskId != 3) {
                EntryCache.applyPreload();
            }

            this.progress = 100;
            HG.sleepBriefly();
            System.gc();
            HG.lastActivity = -1L;
            HG.instance.lastFrameTime = System.currentTimeMillis();
        } catch (Throwable e) {
            this.result = -1;
            e.getMessage();
        }
    }
}
