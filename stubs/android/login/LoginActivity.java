package login;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selveno.bdconnector.data.AccountStore;
import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdconnector.entity.Result;
import com.selveno.bdconnector.entity.User;

import java.util.HashMap;
import java.util.Map;

import b3.ApiClient;
import b3.ApiObserver;
import b3.AppConfig;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Stand-in for the sign-in module, which is not part of this project: a plain login screen. It signs the user
 * in at the server (user/login with user name and password) and stores the token and the user through
 * AccountStore and UserSave, then closes with RESULT_OK. A failed sign-in shows the server's message.
 */
public class LoginActivity extends Activity {

    interface LoginApi {
        @POST("culturaltourism/api/user/login")
        Observable<Result<User>> login(@Body Map<String, String> param);
    }

    private EditText nameInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameInput = new EditText(this);
        nameInput.setHint("用户名");
        passwordInput = new EditText(this);
        passwordInput.setHint("密码");
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button loginButton = new Button(this);
        loginButton.setText("登录");
        loginButton.setOnClickListener(v -> login());
        layout.addView(nameInput);
        layout.addView(passwordInput);
        layout.addView(loginButton);
        setContentView(layout);
    }

    private void login() {
        Map<String, String> param = new HashMap<>();
        param.put("username", nameInput.getText().toString());
        param.put("password", passwordInput.getText().toString());
        ApiClient.getInstance(this).getRetrofit().create(LoginApi.class).login(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(this) {
                    @Override
                    public void handleResult(Object data) {
                        Result<User> result = (Result<User>) data;
                        if (result.getCode() != 200) {
                            Toast.makeText(LoginActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        User user = result.getData();
                        AccountStore.save(LoginActivity.this, user.getToken(), user.getId());
                        UserSave.save(LoginActivity.this, user);
                        AppConfig.getInstance().setUserId(user.getId());
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }
}
