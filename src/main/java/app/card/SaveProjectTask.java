/*
 * Runs a three-step project save off the main thread and reports the outcome through SaveCallback.
 * doInBackground reads the shared ProjectEditor instance and saves its info, renewing the pid and
 * retrying on -3. It then saves the raw XML and then the pages, stopping after any step that
 * handleSaveResult flags. Cancelling clears running and projectSaver; the background steps check
 * running between steps, and onPostExecute checks both before reporting. On completion
 * onPostExecute either hands the callback to uploadDraft or calls onSaved with isReady().
 */
package app.card;

import android.content.Context;
import android.os.AsyncTask;

import app.editor.api.EditorCallback;
import app.editor.page.Logger;
import app.util.ResourceUtils;

/**
 * 使用AsyncTask包装保存的方法
 */
public class SaveProjectTask extends AsyncTask<Void,Void,Void> {

    /**
     * Volatile because onCancelled clears it on the main thread while handleSaveResult reads it on
     * the background thread.
     */
    private volatile boolean running = true;

    private Context context;
    private EditorCallback projectSaver;
    private SaveCallback callback;
    private boolean resultViaCallback;

    /**
     * Defaults resultViaCallback to true, so the result goes through uploadDraft.
     */
    public SaveProjectTask(Context context, EditorCallback projectSaver, SaveCallback callback){
        this(context,projectSaver,callback,true);

    }
    public SaveProjectTask(Context context, EditorCallback projectSaver, SaveCallback callback,boolean resultViaCallback){
        this.context = context;
        this.projectSaver = projectSaver;
        this.callback = callback;
        this.resultViaCallback = resultViaCallback;
    }

    @Override
    protected void onCancelled() {
        running = false;
        // Clearing projectSaver makes onPostExecute skip reporting. A background step that later
        // calls through the null saver throws NullPointerException, which doInBackground catches.
        this.projectSaver = null;
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        running = false;
        this.projectSaver = null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        Logger.log("SaveProjectTask", "done");
        // Reports only if the task was not cancelled. With resultViaCallback the callback is
        // handed to the saver, which calls it after the draft upload. Otherwise it gets isReady() directly.
        if (projectSaver != null && running)
        {
            if (resultViaCallback)
            {
                projectSaver.uploadDraft(callback);
            }
            else if (callback != null)
            {
                callback.onSaved(projectSaver.isReady());
            }
        }


    }


    /**
     *
     * @return true to stop
     */
    private boolean handleSaveResult(int resultCode){
        // Checked only between steps, so a cancel during one saver call takes effect once that
        // call returns.
        if (!running)
        {
            Logger.log(this.getClass().getSimpleName(), "onCancelled");
            return true;
        }
        // -1 stops with no further action. Every code other than -1 and -3 lets the next step run.
        if (resultCode == -1)
        {
            return true;
        }
        else if (resultCode == -3)
        {
            // Reached when saveInfo's retries end on -3 or a later step reports -3; progress is
            // set to -4 before stopping.
            projectSaver.setProgress(-4);
            return true;
        }
        return false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A NullPointerException from any step below is caught and ends the work early. The task
        // still finishes normally, so onPostExecute runs unless the task was cancelled.
        try{
            // Every step reads this same shared instance, so the pid set during retries is the one
            // the later steps use.
            ProjectEditor projectEditor = ProjectEditor.getInstance();

            Logger.log("SaveProjectTask", "save.project.info",projectEditor.getPid(),
                    projectEditor.getProduct(),projectEditor.getCreateAt(),projectEditor.getTitle(),"2.0.8");

            // counter is incremented before the test, reading 1, 2, 3 and 4 after the first
            // through fourth calls. The loop ends at 4 even if the result is still -3.
            int counter=0;
            int resultCode;

            do
            {
                // At most four saveInfo calls run: the first plus three retries. Each retry follows a -3
                // and uses a new pid from generateId(8).
                resultCode = projectSaver.saveInfo(projectEditor.getPid(), projectEditor.getPermalink(), projectEditor.getProduct(),
                         projectEditor.getCreateAt(), projectEditor.getTitle(), projectEditor.getCompletionPercent(),
                         String.valueOf(callback.getRevision()),"2.0.8");

                // The pid is replaced after every -3, including the fourth, before the loop test
                // ends the retries.
                if (resultCode == -3)
                {

                    // 更新project ID，重新儲存
                    projectEditor.setPid(ResourceUtils.generateId(8));

                }
                // 最多重试3次
            }while(++counter <= 3 && resultCode == -3);

            Logger.log("SaveProjectTask", "save.project.info.result",resultCode);

            if(handleSaveResult(resultCode)){
                return null;
            }
            Logger.log("SaveProjectTask", "save.project.rawData");

            // Keyed by the pid current after the loop and sends the editor's XML form.
            resultCode = projectSaver.saveRawData(projectEditor.getPid(),projectEditor.toXmlString());

            Logger.log("SaveProjectTask", "save.project.rawData.result",resultCode);
            if(handleSaveResult(resultCode)){
                return null;
            }

            Logger.log("SavePagePreviewData", "save.project.previewData");
            resultCode = projectSaver.savePages(projectEditor);

            Logger.log("SavePagePreviewData","save.project.previewData",resultCode);
            // The return value is not needed because no step follows. The call still applies the
            // -4 progress on -3 and logs a cancel.
            handleSaveResult(resultCode);

        }catch (NullPointerException e){
        }
        return null;
    }

    /**
     * 异步操作的目标接口
     */
    public interface SaveCallback{
        /**
         * 异步任务执行的结果,success表示是否正常
         */
        void onSaved(boolean success);

        /**
         * 表示保存前的状耳
         */
        int getRevision();

    }
}
