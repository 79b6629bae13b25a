/*
 * Runs the five past-history record screens through one pattern. A load call fetches a page,
 * caches it in lastListResponse and hands its items to the presenter. A save call goes to either
 * an add request or the matching update request, depending on actionType. A delete call removes
 * the presenter's selected item on success. After an add or update succeeds, that record kind is
 * reloaded at the pageIndex field, and every add and update path calls the caller's
 * CompletionListener on both success and failure, so a form can close either way. Past diseases
 * and surgical treatments go out as multipart requests made of text fields and attachment files,
 * and lookups are fetched by type for pickers.
 */
package com.tallevan.sehatkahani.fragments;

import android.os.Bundle;

import com.tallevan.sehatkahani.callbacks.CompletionListener;
import com.tallevan.sehatkahani.callbacks.LookupListener;
import com.tallevan.sehatkahani.entities.Allergy;
import com.tallevan.sehatkahani.entities.FamilyHistory;
import com.tallevan.sehatkahani.entities.Immunization;
import com.tallevan.sehatkahani.entities.PastDisease;
import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.entities.chat.StringResponse;
import com.tallevan.sehatkahani.entities.responses.LookupResponse;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.PatientPastHistoryScreen;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.ServiceUtils;
import com.tallevan.sehatkahani.service.input.AllergyInput;
import com.tallevan.sehatkahani.service.input.FamilyHistoryInput;
import com.tallevan.sehatkahani.service.input.ImmunizationInput;
import com.tallevan.sehatkahani.service.input.PastDiseaseInput;
import com.tallevan.sehatkahani.service.input.SurgicalTreatmentInput;
import com.tallevan.sehatkahani.service.response.AllergyResponse;
import com.tallevan.sehatkahani.service.response.AllergyUpdateResponse;
import com.tallevan.sehatkahani.service.response.FamilyHistoryResponse;
import com.tallevan.sehatkahani.service.response.FamilyHistoryUpdateResponse;
import com.tallevan.sehatkahani.service.response.ImmunizationResponse;
import com.tallevan.sehatkahani.service.response.ImmunizationUpdateResponse;
import com.tallevan.sehatkahani.service.response.PastDiseaseResponse;
import com.tallevan.sehatkahani.service.response.PastDiseaseUpdateResponse;
import com.tallevan.sehatkahani.service.response.PatientPastHistoryListResponse;
import com.tallevan.sehatkahani.service.response.SurgicalTreatmentResponse;
import com.tallevan.sehatkahani.service.response.SurgicalTreatmentUpdateResponse;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import app.view.BaseView;
import app.ui.base.BaseScreen;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import com.tallevan.sehatkahani.utils.AppUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that lists, adds, updates and deletes five kinds of patient past-history records:
 * family history, immunizations, allergies, past diseases and surgical treatments. Each list call
 * loads 20 records per page, and the presenter is always a PatientPastHistoryScreen.
 */
public class PatientPastHistoryFragment extends BaseFragment  {

    /**
     * Filled from the "title" argument in onCreate and only exposed through getPageTitle; stays
     * null when that argument is missing.
     */
    private String pageTitle;


    /**
     * One cache is shared by all five record kinds, so it always holds the page from whichever
     * load succeeded last. It is null until the first load succeeds, and a failed load leaves the
     * previous page in place.
     */
    private PatientPastHistoryListResponse lastListResponse;

    /**
     * Nothing in this class assigns this field, so it stays 0 and every reload after an add or
     * update fetches the first page. The load methods' own pageIndex parameter shadows it.
     */
    private int pageIndex=0;
    @Override
    protected BaseScreen createPresenter(BaseView view) {
       return new  PatientPastHistoryScreen(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or no "title" key, pageTitle keeps its null default.
        Bundle bundle= getArguments();
        if(bundle != null){
            if(bundle.containsKey("title")){
                this.pageTitle = bundle.getString("title");
            }
        }
    }
    public PatientPastHistoryListResponse getLastListResponse() {
        return lastListResponse;
    }

    /**
     * Call this only after a load has succeeded, because lastListResponse is null until then. The
     * answer reflects the last kind loaded, not necessarily the one now on screen.
     */
    public boolean hasMorePages(){
        return  lastListResponse.hasMoreData();
    }
    public String getPageTitle() {
        return pageTitle;
    }


    /**
     * The page index is sent together with a page size of 20; the service decides how the index
     * maps to records.
     */
    public void loadFamilyHistory(int pageIndex){

        ((ServiceFactory) service).getPatientPastHistoryService().getFamilyHistory(20, pageIndex).enqueue(new ServiceCallback<PatientPastHistoryListResponse<FamilyHistory>>(this) {
            @Override
            protected void onSuccess(PatientPastHistoryListResponse<FamilyHistory> response, int statusCode) {
                // The response is cached before loadPageSizetotal runs and before the items reach
                // the screen, so getLastListResponse and hasMorePages already see this page when
                // the screen handles it.
                lastListResponse = response;
                lastListResponse.loadPageSizetotal();
                ((PatientPastHistoryScreen) presenter).showItems(lastListResponse.getPatientPastHistory());

            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                // On failure the cache and the screen keep the previous page.
                showError(errorResponse.getMessage(), statusCode);
            }
        });
    }

    /**
     * No reload follows. The screen drops its currently selected item, so the caller must have
     * selected the record with this id before calling.
     */
    public void deleteFamilyHistory2(String id){
        ((ServiceFactory) service).getPatientPastHistoryService().deleteFamilyHistory(id).
                enqueue(new ServiceCallback<StringResponse>(this){
                    @Override
                    protected void onSuccess(StringResponse response, int statusCode) {
                        ((PatientPastHistoryScreen)presenter).removeSelectedItem();
                        showToast(getText(R.string.msg_familyHistory_delete));
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    /**
     * Only the exact, case-sensitive string "update" routes to updateFamilyHistory2 with id. Any
     * other actionType adds a new record, and id is then ignored.
     */
    public void saveFamilyHistory(final FamilyHistoryInput input, String actionType, String id, final CompletionListener completionListener) {
        if(actionType.equals("update")){
            updateFamilyHistory2(input, id, completionListener);
            return;
        }

        ((ServiceFactory) service).getPatientPastHistoryService().addFamilyHistory(input.getDiseaseId(), input.getRelationId()).enqueue(new ServiceCallback<FamilyHistoryResponse>(this){
            @Override
            protected void onSuccess(FamilyHistoryResponse response, int statusCode) {

                showToast(getText(R.string.family_history_add));
                // The list is reloaded so the new record appears; this always asks for page 0
                // because pageIndex is never changed.
                loadFamilyHistory(pageIndex);
                if(completionListener != null){
                    completionListener.onComplete();
                }
            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                // The helper below shows the message with the error's own status and then calls
                // the listener, so the caller's form is released on failure too.
                showError(errorResponse, completionListener);
            }
        });
    }

    /**
     * The id string is parsed with Long.parseLong, so a non-numeric or empty id throws
     * NumberFormatException before any request is sent or the listener is called.
     */
    public void updateFamilyHistory2(final FamilyHistoryInput input, String familyIdHistory, final CompletionListener completionListener) {
        ((ServiceFactory) service).getPatientPastHistoryService().updateFamilyHistory(Long.parseLong(familyIdHistory), input.getDiseaseId(), input.getRelationId()).enqueue(new ServiceCallback<FamilyHistoryUpdateResponse>(this){
            @Override
            protected void onSuccess(FamilyHistoryUpdateResponse response, int statusCode) {

                showToast(getText(R.string.family_history_update));
                loadFamilyHistory(pageIndex);
                if(completionListener != null){
                    completionListener.onComplete();
                }
            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                showError(errorResponse, completionListener);
            }
        });
    }

    /**
     * Follows the same cache-then-show order as loadFamilyHistory, replacing whatever kind was
     * cached before.
     */
    public void loadImmunizations(int pageIndex){

        ((ServiceFactory) service).getPatientPastHistoryService().getImmunization(20, pageIndex).enqueue(new ServiceCallback<PatientPastHistoryListResponse<Immunization>>(this) {
            @Override
            protected void onSuccess(PatientPastHistoryListResponse<Immunization> response, int statusCode) {
                lastListResponse = response;
                lastListResponse.loadPageSizetotal();
                ((PatientPastHistoryScreen) presenter).showItems(lastListResponse.getPatientPastHistory());

            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                showError(errorResponse.getMessage(), statusCode);
            }
        });
    }

    /**
     * Like the other deletes, this relies on the screen's selection matching id, since the screen
     * removes its selected item rather than reloading.
     */
    public void deleteImmunization2(String id){
        ((ServiceFactory) service).getPatientPastHistoryService().deleteImmunization(id).
                enqueue(new ServiceCallback<StringResponse>(this){
                    @Override
                    protected void onSuccess(StringResponse response, int statusCode) {
                        ((PatientPastHistoryScreen)presenter).removeSelectedItem();
                        showToast(getText(R.string.msg_immunization_delete));
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    /**
     * The "update" string routes to updateImmunization2. Otherwise the booster id picks one of two
     * add endpoints, and both lead to the same completion handling.
     */
    public void saveImmunization(final ImmunizationInput input, String actionType, String id, final CompletionListener completionListener) {
        if(actionType.equals("update")){
            updateImmunization2(input, id, completionListener);
            return;
        }

        // A booster id of 0 means no booster: only the vaccination id is sent. For example,
        // vaccination 5 with booster 0 calls addImmunizationWithoutBooster(5), while booster 2
        // with quantity 3 calls addImmunization(5, 2, 3).
        if(input.getBoosterId() == 0){
            ((ServiceFactory) service).getPatientPastHistoryService().addImmunizationWithoutBooster(input.getVaccinationId()).enqueue(new ServiceCallback<ImmunizationResponse>(this){
                @Override
                protected void onSuccess(ImmunizationResponse response, int statusCode) {
                    onImmunizationSaved(completionListener);
                }

                @Override
                protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                    showError(errorResponse, completionListener);
                }
            });
        }else{
            ((ServiceFactory) service).getPatientPastHistoryService().addImmunization(input.getVaccinationId(), input.getBoosterId(), input.getBoosterQuantity()).enqueue(new ServiceCallback<ImmunizationResponse>(this){
                @Override
                protected void onSuccess(ImmunizationResponse response, int statusCode) {
                    onImmunizationSaved(completionListener);
                }

                @Override
                protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                    showError(errorResponse, completionListener);
                }
            });
        }


    }

    /**
     * Shared by both add branches so they show the same "added" toast, reload from page 0, and
     * then call the listener if one was given.
     */
    private void onImmunizationSaved(CompletionListener completionListener) {
        showToast(getText(R.string.immunization_add));
        loadImmunizations(pageIndex);
        if(completionListener != null){
            completionListener.onComplete();
        }
    }

    /**
     * Unlike adding, the update always sends the booster id and quantity, even when the booster id
     * is 0. The id is parsed as a long and throws on non-numeric text.
     */
    public void updateImmunization2(final ImmunizationInput input, String immunizationId, final CompletionListener completionListener) {
        ((ServiceFactory) service).getPatientPastHistoryService().updateImmunization(Long.parseLong(immunizationId), input.getVaccinationId(), input.getBoosterId(), input.getBoosterQuantity()).enqueue(new ServiceCallback<ImmunizationUpdateResponse>(this){
            @Override
            protected void onSuccess(ImmunizationUpdateResponse response, int statusCode) {

                showToast(getText(R.string.immunization_update));
                loadImmunizations(pageIndex);
                if(completionListener != null){
                    completionListener.onComplete();
                }
            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                showError(errorResponse, completionListener);
            }
        });
    }

    /**
     * "update" goes to updateAllergy2 with id. Otherwise allergy id, reaction id and treatment are
     * sent as a new record and id is unused.
     */
    public void saveAllergy(final AllergyInput input, String actionType, String id, final CompletionListener completionListener) {
        if(actionType.equals("update")){
            updateAllergy2(input, id, completionListener);
            return;
        }

        ((ServiceFactory) service).getPatientPastHistoryService().addAllergy(input.getAllergyId(), input.getAllergyReactionId(), input.getTreatment()).enqueue(new ServiceCallback<AllergyResponse>(this){
            @Override
            protected void onSuccess(AllergyResponse response, int statusCode) {
                showToast(getText(R.string.allergy_add));
                loadAllergies(pageIndex);
                if(completionListener != null){
                    completionListener.onComplete();
                }
            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                showError(errorResponse, completionListener);
            }
        });
    }

    /**
     * Long.parseLong on id runs before the request, so a bad id fails with an exception rather
     * than through onFailure.
     */
    public void updateAllergy2(final AllergyInput input, String id, final CompletionListener completionListener) {
        ((ServiceFactory) service).getPatientPastHistoryService().updateAllergy(Long.parseLong(id), input.getAllergyId(), input.getAllergyReactionId(), input.getTreatment()).enqueue(new ServiceCallback<AllergyUpdateResponse>(this){
            @Override
            protected void onSuccess(AllergyUpdateResponse response, int statusCode) {
                showToast(getText(R.string.allergy_update));
                loadAllergies(pageIndex);
                if(completionListener != null){
                    completionListener.onComplete();
                }
            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                showError(errorResponse, completionListener);
            }
        });
    }

    /**
     * Same flow as the other loads: cache the page, then hand its items to the screen; on failure
     * the previous cache stays.
     */
    public void loadAllergies(int pageIndex){

        ((ServiceFactory) service).getPatientPastHistoryService().getAllergy(20, pageIndex).enqueue(new ServiceCallback<PatientPastHistoryListResponse<Allergy>>(this) {
            @Override
            protected void onSuccess(PatientPastHistoryListResponse<Allergy> response, int statusCode) {
                lastListResponse = response;
                lastListResponse.loadPageSizetotal();
                ((PatientPastHistoryScreen) presenter).showItems(lastListResponse.getPatientPastHistory());

            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                showError(errorResponse.getMessage(), statusCode);
            }
        });
    }

    /**
     * Removes the selected row only after the server confirms, then shows the allergy-deleted
     * toast.
     */
    public void deleteAllergy2(String id){
        ((ServiceFactory) service).getPatientPastHistoryService().deleteAllergy(id).
                enqueue(new ServiceCallback<StringResponse>(this){
                    @Override
                    protected void onSuccess(StringResponse response, int statusCode) {
                        ((PatientPastHistoryScreen)presenter).removeSelectedItem();
                        showToast(getText(R.string.msg_allergy_delete));
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    /**
     * Cached in the same shared lastListResponse, so hasMorePages now answers for past diseases.
     */
    public void loadPastDiseases(int pageIndex){

        ((ServiceFactory) service).getPatientPastHistoryService().getPastDisease(20, pageIndex).enqueue(new ServiceCallback<PatientPastHistoryListResponse<PastDisease>>(this) {
            @Override
            protected void onSuccess(PatientPastHistoryListResponse<PastDisease> response, int statusCode) {
                lastListResponse = response;
                lastListResponse.loadPageSizetotal();
                ((PatientPastHistoryScreen) presenter).showItems(lastListResponse.getPatientPastHistory());

            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                showError(errorResponse.getMessage(), statusCode);
            }
        });
    }

    /**
     * The id goes to deletePastDiseaseRecord as a string, and the selected row is removed on
     * success.
     */
    public void deletePastDisease(String id){
        ((ServiceFactory) service).getPatientPastHistoryService().deletePastDiseaseRecord(id).
                enqueue(new ServiceCallback<StringResponse>(this){
                    @Override
                    protected void onSuccess(StringResponse response, int statusCode) {
                        ((PatientPastHistoryScreen)presenter).removeSelectedItem();
                        showToast(getText(R.string.msg_past_disease_delete));
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    /**
     * The text fields and attachment parts are built before actionType is checked, so add and
     * update send identical multipart content. "update" passes id to updatePastDisease2; any other
     * value adds.
     */
    public void savePastDisease(PastDiseaseInput input, String actionType, String id, File[] attachmentFiles, final CompletionListener completionListener) {
        HashMap<String, RequestBody> requestData = pastDiseaseBody(input);
        // The empty array is the fallback returned when attachmentFiles is null, empty or all
        // null, so the service always gets a non-null parts array.
        MultipartBody.Part[] attachmentParts = buildAttachmentParts(attachmentFiles, new MultipartBody.Part[0]);
        if(actionType.equals("update")){
            updatePastDisease2(requestData, id, attachmentParts, completionListener);
            return;
        }

        ((ServiceFactory) service).getPatientPastHistoryService().addPastDisease(requestData, attachmentParts).enqueue(new ServiceCallback<PastDiseaseResponse>(this){
            @Override
            protected void onSuccess(PastDiseaseResponse response, int statusCode) {
                showToast(getText(R.string.past_disease_add));
                loadPastDiseases(pageIndex);
                if(completionListener != null){
                    completionListener.onComplete();
                }
            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                // Here the status shown is the callback's statusCode, not
                // errorResponse.getStatus() as in the shared helper; the listener is still called
                // afterwards.
                showError(errorResponse.getMessage(), statusCode);
                if(completionListener != null){
                    completionListener.onComplete();
                }
            }
        });
    }

    /**
     * Unlike the family, immunization and allergy updates, this id is passed through as a string
     * without parsing.
     */
    public void updatePastDisease2(HashMap<String, RequestBody> mRequestData , String id, MultipartBody.Part[] attachmentParts, final CompletionListener completionListener) {
        ((ServiceFactory) service).getPatientPastHistoryService().updatePastDisease(id, mRequestData, attachmentParts).enqueue(new ServiceCallback<PastDiseaseUpdateResponse>(this){
            @Override
            protected void onSuccess(PastDiseaseUpdateResponse response, int statusCode) {

                showToast(getText(R.string.past_disease_update));
                loadPastDiseases(pageIndex);
                if(completionListener != null){
                    completionListener.onComplete();
                }
            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                showError(errorResponse, completionListener);
            }
        });
    }


    /**
     * Loads one page of surgical treatments and caches it in the shared field, like the other list
     * loads.
     */
    public void loadSurgicalTreatments(int pageIndex){

        ((ServiceFactory) service).getPatientPastHistoryService().getSurgicalTreatment(20, pageIndex).enqueue(new ServiceCallback<PatientPastHistoryListResponse<SurgicalTreatment>>(this) {
            @Override
            protected void onSuccess(PatientPastHistoryListResponse<SurgicalTreatment> response, int statusCode) {
                lastListResponse = response;
                lastListResponse.loadPageSizetotal();
                ((PatientPastHistoryScreen) presenter).showItems(lastListResponse.getPatientPastHistory());

            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                showError(errorResponse.getMessage(), statusCode);
            }
        });
    }

    /**
     * Here the toast is shown before the selected row is removed, the reverse of the other
     * deletes; both happen only on success.
     */
    public void deleteSurgicalTreatment(String id){
        ((ServiceFactory) service).getPatientPastHistoryService().deleteSurgicalRecord(id).
                enqueue(new ServiceCallback<StringResponse>(this){
                    @Override
                    protected void onSuccess(StringResponse response, int statusCode) {
                        showToast(getText(R.string.msg_surgical_record_delete));
                        ((PatientPastHistoryScreen)presenter).removeSelectedItem();
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    /**
     * Builds the same kind of multipart request as savePastDisease, with surgical fields instead.
     * "update" goes to updateSurgicalTreatment2 and any other value adds a record.
     */
    public void saveSurgicalTreatment(SurgicalTreatmentInput input, String actionType, String id, File[] attachmentFiles, final CompletionListener completionListener) {
        HashMap<String, RequestBody> requestData = surgicalTreatmentBody(input);
        MultipartBody.Part[] attachmentParts = buildAttachmentParts(attachmentFiles, new MultipartBody.Part[0]);
        if(actionType.equals("update")){
            updateSurgicalTreatment2(requestData, id, attachmentParts, completionListener);
            return;
        }

        ((ServiceFactory) service).getPatientPastHistoryService().addSurgicalTreatment(requestData, attachmentParts).enqueue(new ServiceCallback<SurgicalTreatmentResponse>(this){
            @Override
            protected void onSuccess(SurgicalTreatmentResponse response, int statusCode) {
                showToast(getText(R.string.surgical_treatment_add));
                loadSurgicalTreatments(pageIndex);
                if(completionListener != null){
                    completionListener.onComplete();
                }
            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                // Shows the error with the callback's status code, then calls the listener so the
                // form is not left waiting.
                showError(errorResponse.getMessage(), statusCode);
                if(completionListener != null){
                    completionListener.onComplete();
                }
            }
        });
    }
    /**
     * The id is forwarded as a string, and the prebuilt fields and parts are sent unchanged.
     */
    public void updateSurgicalTreatment2(HashMap<String, RequestBody> requestData, String id, MultipartBody.Part[] attachmentParts, final CompletionListener completionListener) {
        ((ServiceFactory) service).getPatientPastHistoryService().updateSurgicalTreatment(id, requestData, attachmentParts).enqueue(new ServiceCallback<SurgicalTreatmentUpdateResponse>(this){
            @Override
            protected void onSuccess(SurgicalTreatmentUpdateResponse response, int statusCode) {

                showToast(getText(R.string.surgical_treatment_update));
                loadSurgicalTreatments(pageIndex);
                if(completionListener != null){
                    completionListener.onComplete();
                }
            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                showError(errorResponse, completionListener);
            }
        });
    }

    /**
     * Success is judged by the status inside the response body, not the HTTP code. If the body
     * status is not 200, its message is shown as a toast and the listener is never called. The
     * type is passed back with the lookups so one listener can serve several lookup requests.
     */
    public void loadLookups(String type, final LookupListener lookupListener) {
        ((ServiceFactory) service).getLookupService().getLooks(type).enqueue(new ServiceCallback<LookupResponse>(this, this) {
            @Override
            protected void onSuccess(LookupResponse response, int statusCode) {
                if(response.getStatus() == 200) {
                    lookupListener.onLookupsLoaded(response.getLookups(), type);
                }else{
                    showToast(response.getMessage());
                }
            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                showError(errorResponse.getMessage(), statusCode);
            }
        });
    }

    private HashMap<String, RequestBody> pastDiseaseBody(final PastDiseaseInput input) {
        // The double-brace initializer is an anonymous HashMap subclass that reads input, which is
        // why the parameter is final. Every value becomes text before conversion to request
        // bodies.
        return ServiceUtils.convertHashMapToRequestBody(new HashMap<String, String>() {{
            put("diseaseId", String.valueOf(input.getDiseaseId()));
            // Booleans are sent as the text "true" or "false".
            put("treatment", String.valueOf(input.isTreatment()));
            // Arrays.toString gives the bracketed form, so ids 3 and 7 are sent as "[3, 7]", an
            // empty array as "[]", and a null array as "null".
            put("deleteFileIds", Arrays.toString(input.getDeleteFileIds()));
        }});
    }

    private HashMap<String, RequestBody> surgicalTreatmentBody(final SurgicalTreatmentInput input) {
        return ServiceUtils.convertHashMapToRequestBody(new HashMap<String, String>() {{
            put("surgicalId", String.valueOf(input.getSurgicalId()));
            // Unlike the other fields, reason is put as is, without String.valueOf.
            put("reason", input.getReason());
            // The date goes out as String.valueOf of whatever getDate returns.
            put("date", String.valueOf(input.getDate()));
            put("deleteFileIds", Arrays.toString(input.getDeleteFileIds()));
        }});
    }

    // Builds one multipart part per non-null file, named attachment0, attachment1, ...
    private MultipartBody.Part[] buildAttachmentParts(File[] attachmentFiles, MultipartBody.Part[] attachmentParts) {
        // A null or empty input returns the caller's fallback array untouched.
        if (attachmentFiles != null && attachmentFiles.length > 0) {

            // Nulls are dropped first, so part names follow positions in the filtered list. For
            // example, {a, null, b} yields attachment0 for a and attachment1 for b, not
            // attachment2.
            List<File> filesFiltered = new ArrayList<>();
            for (File mFile : attachmentFiles) {
                if (mFile != null) {
                    filesFiltered.add(mFile);
                }
            }
            // If every entry was null, the fallback array is returned, just as for an empty input.
            if (filesFiltered.size() > 0) {
                attachmentParts = new MultipartBody.Part[filesFiltered.size()];
                for (int i = 0; i < filesFiltered.size(); i++) {
                    if (filesFiltered.get(i) != null) {
                        // The media type comes from the file name, and the body is read from a
                        // File rebuilt from the same path.
                        MediaType mediaType = AppUtils.mediaTypeOf(filesFiltered.get(i).getName());
                        File mFile = new File(filesFiltered.get(i).getPath());
                        RequestBody fileBody = RequestBody.create(mediaType, mFile);
                        attachmentParts[i] = MultipartBody.Part.createFormData(
                                "attachment" + i,
                                mFile.getName(),
                                fileBody
                        );
                    }
                }
            }
        }
        return attachmentParts;
    }

    /**
     * Shows the error with errorResponse's own status rather than a callback status code, then
     * calls the listener if present so the caller's form finishes either way.
     */
    private void showError(ErrorResponse errorResponse, CompletionListener completionListener) {
        showError(errorResponse.getMessage(), errorResponse.getStatus());
        if(completionListener != null){
            completionListener.onComplete();
        }
    }
}
