/*
 * Backs up and restores the app's local tables through a remote server, using Volley POSTs that
 * each carry the stored token and the app language name. Creating the view fetches the latest
 * backup summary into the backup field, which the restore button and restore() both require.
 * createBackup packs each table's getAll result under a short key into one JSON string and sends
 * it. restore fetches the data for the summary's backup id, empties seven tables and reinserts
 * them from the returned JSON.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.config.AppSetting;
import com.galdatro.darsyar.data.Persistance;
import com.galdatro.darsyar.domain.Backup;
import com.galdatro.darsyar.domain.Curriculum;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.ManualPlan;
import com.galdatro.darsyar.domain.Note;
import com.galdatro.darsyar.domain.Plan;
import com.galdatro.darsyar.domain.Schedule;
import com.galdatro.darsyar.domain.StudyTime;
import com.galdatro.infrastructure.DorfakResponse;
import com.galdatro.network.volley.RequestHelper;
import com.galdatro.network.volley.ResponseListener;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.TextView;
import com.galdatro.ui.materialdialog.MaterialDialog;
import com.galdatro.darsyar.ui.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BackupFragment extends VTFragment {


    /**
     * Shows the latest backup's date and time, or the server's error text, a missing-backup text
     * or a connection-error text.
     */
    private TextView txtDesc;


    RippleView btnBackup;
    RippleView btnRestore;
    /**
     * Set only when the summary request succeeds and stays null after any failure, so restore then
     * reports backup_not_found.
     */
    private Backup backup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_backup,
                container, false);
        txtDesc = rootview.findViewById(R.id.txtDesc);
        btnRestore = rootview.findViewById(R.id.btnRestore);
        btnBackup = rootview.findViewById(R.id.btnBackup);
        btnRestore.setTypeface(UIHelper.getFace(dorfakActivity));
        btnBackup.setTypeface(UIHelper.getFace(dorfakActivity));
        btnBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createBackup();
            }
        });
        btnRestore = rootview.findViewById(R.id.btnRestore);
        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backup == null) {
                    showErrorMessage(R.string.backup_not_found);
                    return;
                }
                final MaterialDialog dialog = new MaterialDialog(
                        dorfakActivity);
                // Yes sits in the negative slot and starts the restore, while no in the positive
                // slot only dismisses.
                dialog.setNegativeButton(
                        R.string.yes,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                restore();
                            }
                        });
                dialog.setPositiveButton(
                        R.string.no,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.setMessage(
                        getString(R.string.confirm_restore_msg, backup.getDate(), backup.getTime()))
                        .show();
            }
        });

        // The summary is fetched again each time the view is created, and the progress indicator
        // stays up until the reply arrives.
        getLatestBackupSummary();
        return rootview;
    }


    private void createBackup() {
        showProgress();
        JSONObject params = new JSONObject();
        String data;
        try {
            // Each value is the toString of a getAll list, stored as a string and not as a nested
            // JSON array. restore reads it back with getString and passes it to insertFromJson.
            params.put("l",
                    Lesson.getAll(dorfakActivity).toString());
            params.put("n",
                    Note.getAll(dorfakActivity).toString());
            params.put("s",Schedule.getAll(dorfakActivity)
                    .toString());
            params.put("t",StudyTime.getAll(dorfakActivity)
                    .toString());
            params.put("p",Plan.getAll(dorfakActivity)
                    .toString());
            params.put("mp",ManualPlan.getAll(dorfakActivity)
                    .toString());
            params.put("c",Curriculum.getAll(dorfakActivity)
                    .toString());
            data = params.toString();
        } catch (Exception ex) {
            // If collecting fails, nothing is sent, so the server's copy stays.
            showErrorMessage(R.string.create_backup_failed);
            // No request is sent on this path, so the progress indicator must be hidden here
            // because no callback will hide it.
            hideProgress();
            return;
        }

        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    DorfakResponse dorfakResponse = new DorfakResponse(response);
                    // A reply that parses but reports failure shows the same failure message as a
                    // parse error.
                    if (dorfakResponse.isSuccess()) {
                        showMessage(R.string.create_backup_ok);
                    } else {
                        showErrorMessage(R.string.create_backup_failed);
                    }
                } catch (Exception ex) {
                    showErrorMessage(R.string.create_backup_failed);
                }
                hideProgress();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError overload of showErrorMessage is used here, unlike the
                // string-resource failures above.
                showErrorMessage(error);
                hideProgress();
            }
        };
        String token = Persistance.getToken(dorfakActivity);
        Map<String, String> postParams = new HashMap<>();
        postParams.put("token", token);
        postParams.put("data", data);
        postParams.put("language", AppSetting.language.name());
        // The reply goes to responseListener, and each of its branches hides the progress
        // indicator.
        new RequestHelper("https://backend.example")
                .post(dorfakActivity, "/create_backup", responseListener, postParams);
    }

    private void getLatestBackupSummary() {
        showProgress();
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    DorfakResponse dorfakResponse = new DorfakResponse(response);
                    if (dorfakResponse.isSuccess()) {
                        // Only this branch sets backup and enables restore, and it builds the date
                        // and time text from the backup's fields.
                        backup = new Backup(dorfakResponse.getData());
                        txtDesc.setText(getString(R.string.backup_desc, backup.getDate(), backup.getTime()));
                    } else {
                        // The server's own error text is shown as the description.
                        txtDesc.setText(dorfakResponse.getError());
                    }
                } catch (Exception ex) {
                    txtDesc.setText(R.string.backup_not_found);
                }
                hideProgress();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A missing connection gets its own message, and every other Volley error is shown
                // as no backup found.
                if (error instanceof NoConnectionError) {
                    txtDesc.setText(R.string.error_connection);
                } else {
                    txtDesc.setText(R.string.backup_not_found);
                }
                hideProgress();
            }
        };
        String token = Persistance.getToken(dorfakActivity);
        Map<String, String> postParams = new HashMap<>();
        postParams.put("token", token);
        postParams.put("language", AppSetting.language.name());
        new RequestHelper("https://backend.example")
                .post(dorfakActivity, "/get_latest_backup_summary", responseListener, postParams);
    }

    private void restore() {
        // Repeats the button's check because restore reads backup.getId below.
        if (backup == null) {
            showErrorMessage(R.string.backup_not_found);
            return;
        }
        showProgress();
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject payload = new JSONObject(response);
                    // The required keys s, l, n and t are read first: getString throws when one is
                    // absent (an error reply), and the tables are then left as they are.
                    String schedulesJson = payload.getString("s"), lessonsJson = payload.getString("l"),
                            notesJson = payload.getString("n"), studyTimesJson = payload.getString("t");
                    // All seven tables are emptied before any insert. If an insert then throws,
                    // the catch shows restore_failed and the tables keep only what was inserted so
                    // far.
                    StudyTime.deleteAll(dorfakActivity);
                    Note.deleteAll(dorfakActivity);
                    Lesson.deleteAll(dorfakActivity);
                    Schedule.deleteAll(dorfakActivity);
                    Plan.deleteAll(dorfakActivity);
                    ManualPlan.deleteAll(dorfakActivity);
                    Curriculum.deleteAll(dorfakActivity);
                    // The keys p, mp and c are optional, so backups without them still restore.
                    Schedule.insertFromJson(dorfakActivity,schedulesJson);
                    Lesson.insertFromJson(dorfakActivity,lessonsJson);
                    Note.insertFromJson(dorfakActivity,notesJson);
                    StudyTime.insertFromJson(dorfakActivity,studyTimesJson);
                    if(payload.has("p"))
                        Plan.insertFromJson(dorfakActivity,payload.getString("p"));
                    if(payload.has("mp"))
                        ManualPlan.insertFromJson(dorfakActivity,payload.getString("mp"));
                    if(payload.has("c"))
                        Curriculum.insertFromJson(dorfakActivity,payload.getString("c"));
                    showMessage(R.string.restore_ok);
                }catch (Exception ex){
                    showErrorMessage(R.string.restore_failed);
                }
                hideProgress();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMessage(error);
                hideProgress();
            }
        };
        String token = Persistance.getToken(dorfakActivity);
        Map<String, String> postParams = new HashMap<>();
        postParams.put("token", token);
        // The id comes from the summary loaded into backup and is sent as its decimal string.
        postParams.put("backupId", backup.getId()+"");
        postParams.put("language", AppSetting.language.name());
        new RequestHelper("https://backend.example")
                .post(dorfakActivity, "/get_backup_data", responseListener, postParams);
    }
}
