/*
 * Lists, adds, updates and deletes medications and physical or social activities through the
 * lifestyle medication service, 20 items per page. Results go to a LifestyleMedicationScreen
 * presenter. Both list loaders store their latest page in the one shared lifestyleMedicationList
 * field, so hasMoreData and getLifestyleMedicationList reflect whichever list loaded last. The
 * save methods route "update" to the update calls and anything else to the add calls. After a
 * successful write they reload the current page of the matching list, and they notify the
 * CompletionListener on success and failure alike. Deletes do not reload; they ask the presenter
 * to drop the selected item, with the toast chosen by the title read from the arguments in
 * onCreate.
 */
package com.tallevan.sehatkahani.fragments;

import android.os.Bundle;

import com.tallevan.sehatkahani.callbacks.CompletionListener;
import com.tallevan.sehatkahani.entities.ActivityPhysicalSocial;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.entities.chat.StringResponse;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.LifestyleMedicationScreen;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.input.ActivityPhysicalSocialInput;
import com.tallevan.sehatkahani.service.input.MedicationInput;
import com.tallevan.sehatkahani.service.response.ActivityPhysicalSocialResponse;
import com.tallevan.sehatkahani.service.response.ActivityPhysicalSocialUpdateResponse;
import com.tallevan.sehatkahani.service.response.LifestyleMedicationListResponse;
import com.tallevan.sehatkahani.service.response.MedicationResponse;
import com.tallevan.sehatkahani.service.response.MedicationUpdateResponse;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;
import app.view.BaseView;
import app.ui.base.BaseScreen;

public class LifestyleMedicationFragment extends BaseFragment {

    /**
     * Set from the "title" argument and compared in deleteActivityPhysicalSocial against "Physical
     * Activity" and "Social Activity"; any other value yields no delete toast.
     */
    private String title;
    /**
     * Null until the first list load succeeds, then replaced wholesale by each new medication or
     * activity page.
     */
    private LifestyleMedicationListResponse lifestyleMedicationList;
    /**
     * Starts at 0 and nothing in this class changes it, so every reload after a save requests page
     * 0.
     */
    private int currentPage = 0;

    public String getTitle2(){
        return title;
    }

    public LifestyleMedicationListResponse getLifestyleMedicationList(){
        return lifestyleMedicationList;
    }


    /**
     * Requests 20 medications for the given page, replaces the shared list with the response, and
     * passes its items to the screen.
     */
    public void loadMedication(int page) {
        ((ServiceFactory) service).getLifestyleMedicationService().getMedication(20 ,page).enqueue(new ServiceCallback<LifestyleMedicationListResponse<Medication>>(this) {
            @Override
            protected void onSuccess(LifestyleMedicationListResponse<Medication> medicationListResponse, int statusCode) {
                lifestyleMedicationList = medicationListResponse;
                lifestyleMedicationList.loadPageSizetotal();
                ((LifestyleMedicationScreen) presenter).onItemsLoaded(lifestyleMedicationList.getLifestyleMedication());
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                showError(error.getMessage(),statusCode);
            }
        });
    }

    /**
     * Must only be called after a list load has succeeded, since the shared list is null until
     * then.
     */
    public boolean hasMoreData() {

            return lifestyleMedicationList.hasMoreData();
    }

    /**
     * The id is parsed with Long.parseLong, so a non-numeric id throws NumberFormatException
     * before any request is sent.
     */
    public void updateActivityPhysicalSocial(ActivityPhysicalSocialInput aps, String id, CompletionListener completionListener) {
        ((ServiceFactory) service).getLifestyleMedicationService().updateActivityPS(Long.parseLong(id),aps.getType(),aps.getName(),aps.getFrequency()).enqueue(new ServiceCallback<ActivityPhysicalSocialUpdateResponse>(this) {
            @Override
            protected void onSuccess(ActivityPhysicalSocialUpdateResponse activityPhysicalSocialUpdateResponse, int statusCode) {

                // Only the exact type "physical" takes this branch; every other type gets the
                // social toast and a social reload.
                if (aps.getType().equals("physical")) {
                    showToast(getString(R.string.message_physical_activity_update));

                    loadActivityPhysicalSocial(currentPage, "physical");
                } else {
                    showToast(getString(R.string.message_social_activity_update));

                    loadActivityPhysicalSocial(currentPage, "social");
                }
                // Called on both success and failure, so the caller hears back once per request
                // either way.
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                showError(error.getMessage(), statusCode);
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }
        });
    }

    /**
     * Same flow as the activity update, but for medications: the id is parsed to a long, and
     * success reloads the medication page.
     */
    public void updateMedication2(MedicationInput medicationInput, String id, CompletionListener completionListener) {
        ((ServiceFactory) service).getLifestyleMedicationService().updateMedication(Long.parseLong(id),medicationInput.getDrugName(),medicationInput.getDosage(),medicationInput.getComments()).enqueue(new ServiceCallback<MedicationUpdateResponse>(this) {
            @Override
            protected void onSuccess(MedicationUpdateResponse medicationUpdateResponse, int statusCode) {


                    showToast(getString(R.string.message_medication_update));

                loadMedication(currentPage);

                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                showError(error.getMessage(), statusCode);
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }
        });
    }


    /**
     * Builds the LifestyleMedicationScreen that the callbacks cast presenter to; any other screen
     * type would make those casts fail.
     */
    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new LifestyleMedicationScreen(view);
    }

    /**
     * from must be non-null. "update" delegates to updateActivityPhysicalSocial with the id, and
     * any other value adds a new entry and ignores id.
     */
    public void saveActivityPhysicalSocial(ActivityPhysicalSocialInput aps, String from, String id, CompletionListener completionListener) {
        if (from.equals("update")) updateActivityPhysicalSocial(aps,id,completionListener);
        else {    ((ServiceFactory) service).getLifestyleMedicationService().addActivityPS(aps.getType(),aps.getName(),aps.getFrequency()).enqueue(new ServiceCallback<ActivityPhysicalSocialResponse>(this) {
            @Override
            protected void onSuccess(ActivityPhysicalSocialResponse activityPhysicalSocialResponse, int statusCode) {

                if (aps.getType().equals("physical")) {
                    showToast(getString(R.string.message_physical_activity_add));
                    loadActivityPhysicalSocial(currentPage, "physical");
                } else {
                    showToast(getString(R.string.message_social_activity_add));
                    loadActivityPhysicalSocial(currentPage, "social");
                }
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                showError(error.getMessage(), statusCode);
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }
        });}
    }

    /**
     * Same routing as saveActivityPhysicalSocial: "update" goes to updateMedication2, and anything
     * else adds a medication without using id.
     */
    public void saveMedication(MedicationInput medicationInput, String from, String id, CompletionListener completionListener) {
        if (from.equals("update")) updateMedication2(medicationInput,id,completionListener);
        else {    ((ServiceFactory) service).getLifestyleMedicationService().addMedication(medicationInput.getDrugName(),medicationInput.getDosage(),medicationInput.getComments()).enqueue(new ServiceCallback<MedicationResponse>(this) {
            @Override
            protected void onSuccess(MedicationResponse medicationResponse, int statusCode) {


                    showToast(getString(R.string.message_medication_add));
                    loadMedication(currentPage);

                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                showError(error.getMessage(), statusCode);
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }
        });}
    }

    /**
     * Unlike the update path, the id is passed to the service as a string without parsing.
     */
    public void deleteActivityPhysicalSocial(String id) {
        ((ServiceFactory) service).getLifestyleMedicationService().deleteActivityPS(id).enqueue(new ServiceCallback<StringResponse>(this) {
            @Override
            protected void onSuccess(StringResponse stringResponse, int statusCode) {
                // title must be non-null here, because a switch on a null String throws
                // NullPointerException.
                switch (title) {
                    case "Physical Activity":
                        showToast(getString(R.string.msg_physical_activity_deleted));

                        break;
                    case "Social Activity":
                        showToast(getString(R.string.msg_social_activity_deleted));
                        break;

                }
                ((LifestyleMedicationScreen) presenter).removeSelectedItem();
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                showError(error.getMessage(),statusCode);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing bundle or missing "title" key leaves title null.
        Bundle arg = this.getArguments();
        if(arg!=null){
            if (arg.containsKey("title")) {
                title = arg.getString("title");
            }

        }
    }

    /**
     * On success shows the medication-deleted toast and removes the selected item from the screen;
     * no reload follows.
     */
    public void deleteMedication2(String id) {
        ((ServiceFactory) service).getLifestyleMedicationService().deleteMedication(id).enqueue(new ServiceCallback<StringResponse>(this) {
            @Override
            protected void onSuccess(StringResponse stringResponse, int statusCode) {
                showToast(getString(R.string.msg_medication_delete));
                ((LifestyleMedicationScreen) presenter).removeSelectedItem();
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                showError(error.getMessage(),statusCode);
            }
        });
    }

    /**
     * The title parameter shadows the field and carries the activity type ("physical" or "social"
     * from the callers in this class), sent with page size 20.
     */
    public void loadActivityPhysicalSocial(int page,String title) {
        ((ServiceFactory) service).getLifestyleMedicationService().getActivityPS(20 ,page,title).enqueue(new ServiceCallback<LifestyleMedicationListResponse<ActivityPhysicalSocial>>(this) {
            @Override
            protected void onSuccess(LifestyleMedicationListResponse<ActivityPhysicalSocial> activityPhysicalSocialListResponse, int statusCode) {
                lifestyleMedicationList = activityPhysicalSocialListResponse;
                lifestyleMedicationList.loadPageSizetotal();
                ((LifestyleMedicationScreen) presenter).onItemsLoaded(lifestyleMedicationList.getLifestyleMedication());
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                showError(error.getMessage(),statusCode);
            }
        });
    }
}
