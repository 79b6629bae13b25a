/*
 * Loads one page of a patient's medical-history lists from the backend and hands it to a screen.
 * configure fills a single shared instance with the service factory, the view to notify and the
 * patient id, so it must run before any fetch, and each later call replaces what earlier callers
 * set. Every fetch method follows the same path: it builds a relative endpoint and appends
 * "/patient/<id>" when the session is not a patient's own. It then requests the given page with a
 * page size of 20 and passes the list to onListLoaded, or the ErrorResponse to onListError.
 */
package com.tallevan.sehatkahani.tasks;

import com.tallevan.sehatkahani.entities.ActivityPhysicalSocial;
import com.tallevan.sehatkahani.entities.Allergy;
import com.tallevan.sehatkahani.entities.FamilyHistory;
import com.tallevan.sehatkahani.entities.Immunization;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.entities.PastDisease;
import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.listeners.ListResultListener;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.response.PatientPastHistoryListResponse;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tenpearls.android.entities.ErrorResponse;

import app.view.BaseView;

public class PastHistoryFetcher {
    /**
     * Single shared instance, created on the first configure call and reused afterwards.
     */
    private static PastHistoryFetcher instance;

    private String patientId;
    /**
     * Number of items asked for per page; every fetch sends it along with the caller's page
     * number.
     */
    private int pageSize = 20;
    ServiceFactory serviceFactory;
    /**
     * The view told about results. The callbacks cast it to ListResultListener, so the object
     * passed to configure needs to implement that interface as well.
     */
    BaseView listener;

    /**
     * Private, so instances come only from configure.
     */
    private PastHistoryFetcher() {
    }

    /**
     * Returns the shared instance after overwriting all three fields, even if it was configured
     * before. For example, configuring for patient "A" and then "B" makes every later fetch use
     * "B".
     */
    public static PastHistoryFetcher configure(ServiceFactory serviceFactory, BaseView listener, String patientId) {
        if (instance == null) {
            instance = new PastHistoryFetcher();
        }

        PastHistoryFetcher self = instance;

        self.serviceFactory = serviceFactory;
        self.listener = listener;
        self.patientId = patientId;

        return self;
    }


    /**
     * Returns the id stored by the last configure call; the fetch methods read it only for
     * non-patient sessions.
     */
    private String getPatientId() {
        return this.patientId;
    }


    public void fetchAllergies(int page) {
        String path = "allergies";
        // A patient session requests its own records with the bare endpoint. Any other session
        // targets the configured patient: id "42" turns "allergies" into "allergies/patient/42".
        if (!SessionManager.getInstance().isPatient()) {
            path += "/patient/{id}".replace("{id}", getPatientId());
        }

        // The request is queued with enqueue, so this method returns at once and the reply arrives
        // later in one of the callback methods below.
        serviceFactory.getPatientMedicalHistoryService()
                .getAllergy(path, pageSize, page)
                .enqueue(new ServiceCallback<PatientPastHistoryListResponse<Allergy>>(listener) {
                    @Override
                    protected void onSuccess(PatientPastHistoryListResponse response, int statusCode) {
                        // A null listener means nobody is waiting, so the loaded list is dropped.
                        if (listener != null) {
                            ((ListResultListener) listener).onListLoaded(response.getPatientPastHistory());
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int statusCode) {
                        // The ErrorResponse is forwarded unchanged; the status code is not passed
                        // on.
                        if (listener != null) {
                            ((ListResultListener) listener).onListError(response);
                        }
                    }
                });
    }


    /**
     * Same flow as fetchAllergies against the "medications" endpoint, giving e.g.
     * "medications/patient/42" outside a patient session.
     */
    public void fetchMedications(int page) {
        String path = "medications";
        if (!SessionManager.getInstance().isPatient()) {
            path += "/patient/{id}".replace("{id}", getPatientId());
        }

        serviceFactory.getPatientMedicalHistoryService()
                .getMedication(path, pageSize, page)
                .enqueue(new ServiceCallback<PatientPastHistoryListResponse<Medication>>(listener) {
                    @Override
                    protected void onSuccess(PatientPastHistoryListResponse response, int statusCode) {
                        if (listener != null) {
                            ((ListResultListener) listener).onListLoaded(response.getPatientPastHistory());
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int statusCode) {
                        if (listener != null) {
                            ((ListResultListener) listener).onListError(response);
                        }
                    }
                });
    }


    /**
     * Same flow against "family-disease-histories", loading the family disease history list page
     * by page.
     */
    public void fetchFamilyHistory(int page) {
        String path = "family-disease-histories";
        if (!SessionManager.getInstance().isPatient()) {
            path += "/patient/{id}".replace("{id}", getPatientId());
        }

        serviceFactory.getPatientMedicalHistoryService()
                .getFamilyHistory(path, pageSize, page)
                .enqueue(new ServiceCallback<PatientPastHistoryListResponse<FamilyHistory>>(listener) {
                    @Override
                    protected void onSuccess(PatientPastHistoryListResponse response, int statusCode) {
                        if (listener != null) {
                            ((ListResultListener) listener).onListLoaded(response.getPatientPastHistory());
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int statusCode) {
                        if (listener != null) {
                            ((ListResultListener) listener).onListError(response);
                        }
                    }
                });
    }

    /**
     * Same flow against "immunizations", loading immunization records page by page.
     */
    public void fetchImmunizations(int page) {
        String path = "immunizations";
        if (!SessionManager.getInstance().isPatient()) {
            path += "/patient/{id}".replace("{id}", getPatientId());
        }

        serviceFactory.getPatientMedicalHistoryService()
                .getImmunization(path, pageSize, page)
                .enqueue(new ServiceCallback<PatientPastHistoryListResponse<Immunization>>(listener) {
                    @Override
                    protected void onSuccess(PatientPastHistoryListResponse response, int statusCode) {
                        if (listener != null) {
                            ((ListResultListener) listener).onListLoaded(response.getPatientPastHistory());
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int statusCode) {
                        if (listener != null) {
                            ((ListResultListener) listener).onListError(response);
                        }
                    }
                });
    }


    /**
     * The endpoint already ends in "/details", so the patient suffix goes after it: id "42" gives
     * "past-diseases/details/patient/42".
     */
    public void fetchPastDiseases(int page) {
        String path = "past-diseases/details";
        if (!SessionManager.getInstance().isPatient()) {
            path += "/patient/{id}".replace("{id}", getPatientId());
        }

        serviceFactory.getPatientMedicalHistoryService()
                .getPastDisease(path, pageSize, page)
                .enqueue(new ServiceCallback<PatientPastHistoryListResponse<PastDisease>>(listener) {
                    @Override
                    protected void onSuccess(PatientPastHistoryListResponse response, int statusCode) {
                        if (listener != null) {
                            ((ListResultListener) listener).onListLoaded(response.getPatientPastHistory());
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int statusCode) {
                        if (listener != null) {
                            ((ListResultListener) listener).onListError(response);
                        }
                    }
                });
    }


    /**
     * Physical and social activity share the "life-styles" endpoint; getActivityPS receives the
     * extra "physical" argument to tell them apart.
     */
    public void fetchPhysicalActivity(int page) {
        String path = "life-styles";
        if (!SessionManager.getInstance().isPatient()) {
            path += "/patient/{id}".replace("{id}", getPatientId());
        }

        serviceFactory.getPatientMedicalHistoryService()
                .getActivityPS(path, "physical", pageSize, page)
                .enqueue(new ServiceCallback<PatientPastHistoryListResponse<ActivityPhysicalSocial>>(listener) {
                    @Override
                    protected void onSuccess(PatientPastHistoryListResponse response, int statusCode) {
                        if (listener != null) {
                            ((ListResultListener) listener).onListLoaded(response.getPatientPastHistory());
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int statusCode) {
                        if (listener != null) {
                            ((ListResultListener) listener).onListError(response);
                        }
                    }
                });
    }


    /**
     * Identical to fetchPhysicalActivity except that "social" is passed to getActivityPS, so both
     * lists come back as ActivityPhysicalSocial items.
     */
    public void fetchSocialActivity(int page) {
        String path = "life-styles";
        if (!SessionManager.getInstance().isPatient()) {
            path += "/patient/{id}".replace("{id}", getPatientId());
        }
        serviceFactory.getPatientMedicalHistoryService()
                .getActivityPS(path, "social", pageSize, page)
                .enqueue(new ServiceCallback<PatientPastHistoryListResponse<ActivityPhysicalSocial>>(listener) {
                    @Override
                    protected void onSuccess(PatientPastHistoryListResponse response, int statusCode) {
                        if (listener != null) {
                            ((ListResultListener) listener).onListLoaded(response.getPatientPastHistory());
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int statusCode) {
                        if (listener != null) {
                            ((ListResultListener) listener).onListError(response);
                        }
                    }
                });
    }


    /**
     * Like fetchPastDiseases, the "/details" endpoint takes the patient suffix at its end, e.g.
     * "surgical-treatments/details/patient/42".
     */
    public void fetchSurgicalTreatments(int page) {
        String path = "surgical-treatments/details";
        if (!SessionManager.getInstance().isPatient()) {
            path += "/patient/{id}".replace("{id}", getPatientId());
        }

        serviceFactory.getPatientMedicalHistoryService()
                .getSurgicalTreatment(path, pageSize, page)
                .enqueue(new ServiceCallback<PatientPastHistoryListResponse<SurgicalTreatment>>(listener) {
                    @Override
                    protected void onSuccess(PatientPastHistoryListResponse response, int statusCode) {
                        if (listener != null) {
                            ((ListResultListener) listener).onListLoaded(response.getPatientPastHistory());
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int statusCode) {
                        if (listener != null) {
                            ((ListResultListener) listener).onListError(response);
                        }
                    }
                });
    }
}
