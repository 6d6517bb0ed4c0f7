package app.model;

import app.components.InstanceContainer;
import app.components.InstanceFactory;
import app.components.QualifiedType;
import app.dialogs.DownloadFileFragment;
import app.dialogs.SortDialog;
import app.dispatch2.ListenerBridge;
import app.fetch.ClassNameFactory;
import app.registry.Registrar;
import app.shield.ExceptionHandler;
import app.tasks.Continuation;
import app.tasks.PendingTask;
import app.tasks.TaskCompletionSource;
import app.tasks2.Producer;
import app.tasks2.Result;
import app.tasks2.TargetCallback;

import callbacks.Invoker;

import com.facebook.appevents.ml.ModelManager;
import com.lanvilor.CloudActivity;
import com.lanvilor.activities.authenticator.SetPasswordEditActivity;
import com.lanvilor.ads.AdsTrackerManager;
import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.views.items.IProgressItem;
import com.google.firebase.crashlytics.internal.common.J_2;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One adapter for many callback interfaces; kind picks the branch where a method has more than
 * one, and target is cast to whatever that method expects.
 */
public final class CallbackAdapter implements
        ClassNameFactory.Listener,
        TargetCallback,
        Producer,
        IProgressItem.ProgressListener,
        SortDialog.SortOrderListener,
        BatchOperation.BatchCallback,
        Invoker.Supplier,
        Continuation,
        InstanceFactory
{
    public final int kind;
    public final Object target;

    public CallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void loadRules(final File file) {
        List<ModelManager.a_2> slaveTasks = (List<ModelManager.a_2>) target;

        ModelRules rulesCompanion = ModelRules.Companion;
        Map<String, Tensor> weights = null;

        if (!ExceptionHandler.isDisabled(ClassForNameFactory.class)) {
            try {
                // read whole file into byte array
                FileInputStream fis = new FileInputStream(file);
                // available() is taken as the whole file length here.
                int len = fis.available();
                DataInputStream dis = new DataInputStream(fis);
                byte[] buffer = new byte[len];
                dis.readFully(buffer);
                dis.close();

                // wrap it to buffer
                int offset = 0;
                // If the file is shorter than 4 bytes or the metadata overruns it, weights stays
                // null and nothing is loaded.
                if (len >= 4) {
                    ByteBuffer bb = ByteBuffer.wrap(buffer, offset, 4);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    int metaLen = bb.getInt();
                    offset += 4;

                    if (len >= offset + metaLen) {
                        String meta = new String(buffer, offset, metaLen, kotlin.text.b_2.a);
                        offset += metaLen;

                        JSONObject json = new JSONObject(meta);
                        JSONArray keys = json.names();
                        // An empty JSON object makes names() return null, so the next line throws
                        // and weights ends up null.
                        int count = keys.length();
                        String[] weightNames = new String[count];
                        for (int i = 0; i < count; ++i) {
                            weightNames[i] = keys.getString(i);
                        }
                        // The data blocks follow sorted name order, so reading in JSON order would
                        // pair names with the wrong bytes.
                        if (count > 1) {
                            Arrays.sort(weightNames);
                        }

                        int i = 0;
                        weights = new HashMap<>();
                        while (i < count) {
                            String name = weightNames[i++];
                            if (name == null) continue;
                            JSONArray shapeList = json.getJSONArray(name);
                            int shapeCount = shapeList.length();
                            int dataCount = 1;
                            int[] shapes = new int[shapeCount];
                            for (int j = 0; j < shapeCount; ++j) {
                                shapes[j] = shapeList.getInt(j);
                                dataCount *= shapes[j];
                            }
                            // Each element is a 4-byte float, so shape [2, 3] means 6 floats, or
                            // 24 bytes.
                            int dataLen = dataCount * 4;
                            if (len < offset + dataLen) {
                                // truncated data invalidates the whole file
                                weights = null;
                                break;
                            }

                            ByteBuffer data = ByteBuffer.wrap(buffer, offset, dataLen);
                            data.order(ByteOrder.LITTLE_ENDIAN);
                            offset += dataLen;

                            Tensor tensor = new Tensor(shapes);
                            data.asFloatBuffer().get(tensor.getData(), 0, dataCount);
                            weights.put(name, tensor);
                        }

                    }
                }
            } catch (Exception ex) {
                weights = null;
            } catch (Throwable th) {
                weights = null;
                ExceptionHandler.handleException(th, ClassForNameFactory.class);
            }
        }
        if (weights != null) {
            Map<String, Tensor> convertedWeights = new HashMap<>();
            Map<String, String> keyMapping = ModelRules.getKeyAliases();
            for (Map.Entry<String, Tensor> entry : weights.entrySet()) {
                String key = entry.getKey();
                // Names found in the alias table are renamed, and other names are kept as they
                // are; an alias that maps to null aborts the whole load.
                if (keyMapping.containsKey(entry.getKey())) {
                    key = keyMapping.get(entry.getKey());
                    if (key == null) return;
                }
                convertedWeights.put(key, entry.getValue());
            }
            weights = convertedWeights;
        } else {
            weights = null;
        }
        ModelRules rules = null;
        if (weights != null) {
            try {
                rules = new ModelRules(weights, null);
            }
            catch (Exception ex) {
            }
        }
        if (rules == null) {
            return;
        }
        for (final ModelManager.a_2 task : slaveTasks) {
            // Each task's rule file is cached locally as "<g>_<h>_rule" in the rules directory.
            final String ruleUri = task.g() + "_" + task.h() + "_rule";
            String taskRuleUri = task.e();
            ListenerBridge listener = new ListenerBridge(task, rules);
            final File localFile = new File(ClassForNameFactory.getRulesDirectory(), ruleUri);
            // Download only when a remote URI exists and no cached copy is present; the listener
            // gets loadRules once the download finishes.
            if (taskRuleUri != null && !localFile.exists()) {
                new ClassNameFactory(taskRuleUri, localFile, listener).execute(new String[0]);
                continue;
            }
            // Otherwise the cached file is loaded at once, even if it does not exist.
            listener.loadRules(localFile);
        }
    }

    @Override
    public void onChanged(HashSet urisToNotify) {
        CloudItem item = (CloudItem) target;
        int marker = CloudItemRepository.initMarker;
        // Both the parent's contents URI and its subfolder URI are added, so observers of either
        // view refresh.
        urisToNotify.add(CloudContract.FolderUris.getFolderContentsUri(item.getParentId()));
        urisToNotify.add(CloudContract.Folders.getSubfoldersUri(item.getParentId()));
    }

    @Override
    public Object handleResult(PendingTask task) {
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) target;
        int marker = J_2.b;
        if (task.isSuccessful()) {
            taskCompletionSource.setResult(task.getResult());
        } else if (task.getError() != null) {
            taskCompletionSource.setError(task.getError());
        }
        return null;
    }

    @Override
    public void accept(Object x) {
        switch (kind){
        default:
            // Every kind other than 1 routes here.
            SetPasswordEditActivity.validateAndLogin((SetPasswordEditActivity) target, (SetPasswordEditActivity)x);
            return;

        case 1:
            CloudActivity.initReferrer((CloudActivity) target, (CloudActivity) x);
            break;
        }
    }

    @Override
    public Object get2() {
        Registrar.register((Registrar) target);
        return null;
    }

    @Override
    public void produce(Result result) {
        AdsTrackerManager.handleInitEvent((AdsTrackerManager)target, result);
    }

    @Override
    public void onProgressChanged(IProgressItem progressitem,
                                  IProgressItem.ProgressType progresstype, IProgressItem.ProgressState progressstate, String s, String s1) {
        DownloadFileFragment.postProgressUpdate((DownloadFileFragment)target, progressitem, progresstype, progressstate, s, s1);
    }

    @Override
    public Object getHeartbeat(InstanceContainer continuation) {
        switch (kind) {
            case 0:
                // Kind 0 hands back the prebuilt target itself as the instance.
                return target;
            default:
                return com.google.firebase.heartbeatinfo.c_2.d((QualifiedType)target, continuation);
        }
    }
}
