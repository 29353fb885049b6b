package eco.ecofrost.v1.final_app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * A crop page of the pager. Its button makes this page's crop the current crop; nothing is sent
 * here, the next mode or power frame carries it. page2 to page6 only change the crop number.
 */
public class page1 extends Fragment implements View.OnClickListener {
    int crop = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button = new Button(getActivity());
        button.setText("CROP " + crop);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        MainActivity main = (MainActivity) getActivity();
        String crp = "CROP " + crop;
        main.setcrop(crop);
        main.setcroptext(crp);
        main.crop_txt.setText(crp);
    }
}
