/*
 * Opens the first pending checklist stored for the trigger named in the "trigger" extra, passing
 * FillChecklist its row id, then closes itself whether or not a checklist was found.
 */
package com.ralterio.vuuptdriver;

import android.content.Intent;
import android.os.Bundle;

import com.ralterio.vuuptdriver.entidades.ChecklistToBeFilled;

import java.util.List;

public class ChecklistDispatcher extends androidx.appcompat.app.AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_dispatcher);

        String checklistTrigger = getIntent().getExtras().getString("trigger");
        List<ChecklistToBeFilled> pending = com.orm.SugarRecord
                .find(ChecklistToBeFilled.class, "trigger = ?", checklistTrigger);

        if (pending.size()>0) {
            ChecklistToBeFilled checklistTBF = pending.get(0);
            Intent fillChecklistIntent = new Intent(MyApplicationClass.appContext, FillChecklist.class);
            fillChecklistIntent.putExtra("checklist_tobefilled_id", checklistTBF.getId());
            startActivity(fillChecklistIntent);


        }

       // finish runs in both cases, so this screen never stays on the back stack.
       finish();

    }
}
