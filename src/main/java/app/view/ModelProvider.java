package app.view;

import com.google.gson.JsonElement;

public interface ModelProvider {

    /**
     * @return the model holding the data to show
     */
    JsonElement getModel();
}
