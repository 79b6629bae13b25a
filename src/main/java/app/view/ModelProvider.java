package app.view;

import e.d.b.l_2;

public interface ModelProvider {

    /**
     * @return the model holding the data to show
     */
    l_2 getModel();
}
