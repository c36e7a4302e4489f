package com.ralvitec.mobileapp.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.RalvitecNewsActivity.QRCodeDefaultActivity;
import com.welriria.android.SdkManager;

/**
 * Tab of AddFriendActivity showing the user's own PlayID QR code for a friend to scan, with a
 * button to the QR screen that scans a friend's code (the one AddFriendNewActivity opens).
 * Use the {@link QrCodeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QrCodeFragment extends Fragment {

    public static QrCodeFragment newInstance(String param1, String param2) {
        return new QrCodeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.qr_code_fragment_layout, container, false);
        ImageView qrImage = (ImageView) rootView.findViewById(R.id.imgQRCode);
        // Null when the user has no PlayID yet; the image then stays empty.
        Bitmap qrBitmap = SdkManager.getInstance().createQrCode(getActivity(), 400, 400);
        if (qrBitmap != null) {
            qrImage.setImageBitmap(qrBitmap);
        }

        Button scanButton = (Button) rootView.findViewById(R.id.btnScanQR);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), QRCodeDefaultActivity.class));
            }
        });
        return rootView;
    }

    public interface OnFragmentInteractionListener {
    }
}
