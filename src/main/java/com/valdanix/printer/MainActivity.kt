/*
 * Prints images and PDF files handed to the activity by a send or view intent on the device
 * printer, and offers two buttons: one prints a fixed text line and logo, the other launches a
 * payment activity. onCreate initialises DeviceMaster, wires the buttons and passes the launch
 * intent to handleIntent, which routes by MIME type to printImageFromUri or printPdfFromUri. When
 * storage permission is still missing, the Uri is parked in pendingUri until the permission
 * callback re-dispatches it. Images are decoded, scaled to PRINTER_WIDTH and printed on the
 * calling thread. PDFs are copied into the cache directory and then rendered and printed page by
 * page in a background coroutine.
 */
package com.valdanix.printer

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.widget.Button
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.welbera.smartpos.printer.Align
import com.welbera.smartpos.printer.PrintRespCode
import com.welbera.smartpos.printer.Printer2
import com.welbera.smartpos.printer.TextEntity
import com.welbera.smartposapi.DeviceMaster
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class MainActivity : AppCompatActivity() {

    // متغیرهای ثابت و تنظیمات
    companion object {
        /**
         * Every bitmap sent to the printer ends up this wide: images are scaled straight to it,
         * and PDF pages are rendered at QUALITY_SCALE times it and then scaled back down to it.
         */
        private const val PRINTER_WIDTH = 570 // عرض چاپگر در پیکسل
        private const val TAG = "PRINT_DEBUG" // تگ برای لاگ‌ها
        private const val QUALITY_SCALE = 2 // ضریب مقیاس برای کیفیت PDF (2 برابر برای پیکسل بالاتر)
        /**
         * onActivityResult logs a result only when it arrives with this request code; results with
         * any other code are passed to super and nothing else.
         */
        private const val PAYMENT_REQUEST_CODE = 30051 // کد درخواست برای اپلیکیشن پرداخت
    }

    // مدیریت URI‌های انتظار برای درخواست مجوز
    private var pendingUri: Uri? = null

    // مدیریت نتیجه درخواست مجوز ذخیره‌سازی
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // The MIME type is read again from the ContentResolver, not from the intent. If it is
            // null or neither an image nor a PDF type, nothing is printed, but pendingUri is still
            // cleared.
            pendingUri?.let { uri ->
                val mimeType = contentResolver.getType(uri)
                if (mimeType?.startsWith("image/") == true) {
                    printImageFromUri(uri)
                } else if (mimeType == "application/pdf") {
                    printPdfFromUri(uri)
                }
            }
            // Clearing after a grant means a later grant cannot print the same file again.
            pendingUri = null
        } else {
            // On denial pendingUri keeps its value; only the grant branch resets it.
            Log.e(TAG, "دسترسی به ذخیره‌سازی رد شد")
            Toast.makeText(this, "دسترسی به ذخیره‌سازی رد شد", Toast.LENGTH_LONG).show()
        }
    }

    // نقطه شروع فعالیت
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)
        // With edge-to-edge drawing the app bar would sit under the status and navigation bars, so
        // it is padded by their insets. Returning the insets unchanged lets child views see them
        // too.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.appbar)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // If this initialisation throws, onCreate returns early: the buttons are never wired and
        // the launch intent is never handled, so no print path runs without DeviceMaster.
        try {
            DeviceMaster.getInstance().init(this)
            Log.d(TAG, "DeviceMaster مقداردهی شد")
        } catch (e: Exception) {
            Log.e(TAG, "خطا در مقداردهی DeviceMaster: ${e.message ?: "مشکل ناشناخته"}")
            Toast.makeText(this, "خطا در مقداردهی DeviceMaster", Toast.LENGTH_LONG).show()
            return
        }

        // The explicit null check lets a layout without this button still start; the failure is
        // only logged and toasted.
        val btn = findViewById<Button>(R.id.btn_test)
        if (btn != null) {
            btn.setOnClickListener {
                printHelloAndLogo()
            }
        } else {
            Log.e(TAG, "خطا: دکمه click پیدا نشد")
            Toast.makeText(this, "خطا: دکمه click پیدا نشد", Toast.LENGTH_LONG).show()
        }
        val btn2 = findViewById<Button>(R.id.btn_test2)
        if (btn2 != null) {
            btn2.setOnClickListener {
                printHelloAndLogo2()
            }
        } else {
            Log.e(TAG, "خطا: دکمه test2 پیدا نشد")
            Toast.makeText(this, "خطا: دکمه test2 پیدا نشد", Toast.LENGTH_LONG).show()
        }

        // handleIntent runs last, after initialisation and button wiring, so a file shared at
        // launch is printed only once the device layer is ready.
        handleIntent(intent)
    }

    // پردازش intent جدید
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the new intent the one getIntent returns from now on; otherwise the
        // activity would keep the intent it was first started with.
        setIntent(intent)
        handleIntent(intent)
    }

    // بررسی و پردازش intent دریافتی
    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        Log.d(TAG, "Intent دریافت شد: Action=${intent.action}")

        // Only send and view actions are handled. Any other action, such as a plain launcher
        // start, falls through without printing.
        when (intent.action) {
            Intent.ACTION_SEND -> {
                // A send intent carries the file as the EXTRA_STREAM extra, while a view intent
                // carries it as its data Uri.
                val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                val mimeType = intent.type
                if (uri != null && mimeType != null) {
                    Log.d(TAG, "ACTION_SEND: Uri=$uri, MimeType=$mimeType")
                    if (mimeType.startsWith("image/")) {
                        if (checkStoragePermission()) {
                            printImageFromUri(uri)
                        } else {
                            // The Uri waits here while the permission dialog is shown, and
                            // requestPermissionLauncher's callback picks it up.
                            pendingUri = uri
                            requestStoragePermission()
                        }
                    } else if (mimeType == "application/pdf") {
                        // From API 33 on, PDFs skip the permission check, because the permission
                        // checked there covers media images only; images are checked on every API
                        // level.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || checkStoragePermission()) {
                            printPdfFromUri(uri)
                        } else {
                            pendingUri = uri
                            requestStoragePermission()
                        }
                    } else {
                        Log.e(TAG, "نوع فایل پشتیبانی نمی‌شود: $mimeType")
                        Toast.makeText(this, "نوع فایل پشتیبانی نمی‌شود", Toast.LENGTH_LONG).show()
                    }
                } else {
                    Log.e(TAG, "Uri یا MimeType معتبر نیست: Uri=$uri, MimeType=$mimeType")
                    Toast.makeText(this, "فایل معتبر نیست", Toast.LENGTH_LONG).show()
                }
            }
            Intent.ACTION_VIEW -> {
                // The same routing as for send intents, except the Uri comes from intent.data.
                val uri = intent.data
                val mimeType = intent.type
                if (uri != null && mimeType != null) {
                    Log.d(TAG, "ACTION_VIEW: Uri=$uri, MimeType=$mimeType")
                    if (mimeType.startsWith("image/")) {
                        if (checkStoragePermission()) {
                            printImageFromUri(uri)
                        } else {
                            pendingUri = uri
                            requestStoragePermission()
                        }
                    } else if (mimeType == "application/pdf") {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || checkStoragePermission()) {
                            printPdfFromUri(uri)
                        } else {
                            pendingUri = uri
                            requestStoragePermission()
                        }
                    } else {
                        Log.e(TAG, "نوع فایل پشتیبانی نمی‌شود: $mimeType")
                        Toast.makeText(this, "نوع فایل پشتیبانی نمی‌شود", Toast.LENGTH_LONG).show()
                    }
                } else {
                    Log.e(TAG, "Uri یا MimeType معتبر نیست: Uri=$uri, MimeType=$mimeType")
                    Toast.makeText(this, "فایل معتبر نیست", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    // چاپ تصویر از Uri
    private fun printImageFromUri(uri: Uri) {
        Log.d(TAG, "شروع چاپ تصویر از Intent: $uri")
        val printer = Printer2.getInstance()
        if (printer == null) {
            Log.e(TAG, "خطا: پرینتر در دسترس نیست")
            return
        }
        try {
            // openInputStream is inside the try block, so the early returns below still pass
            // through finally and clear the printer buffer.
            val inputStream = contentResolver.openInputStream(uri)
            if (inputStream == null) {
                Log.e(TAG, "خطا: نمی‌توان فایل را باز کرد")
                Toast.makeText(this, "نمی‌توان فایل را باز کرد", Toast.LENGTH_LONG).show()
                return
            }
            // use closes the stream however the block ends: normal completion, return or
            // exception.
            inputStream.use { stream ->
                val options = BitmapFactory.Options().apply {
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                    inSampleSize = 1
                    inDither = false
                }
                val bitmap = BitmapFactory.decodeStream(stream, null, options)
                if (bitmap == null) {
                    Log.e(TAG, "خطا: تصویر لود نشد")
                    return
                }

                // محاسبه ارتفاع جدید مطابق با نسبت ابعاد اصلی
                val aspectRatio: Float = bitmap.height.toFloat() / bitmap.width.toFloat()
                // The height keeps the source proportions at PRINTER_WIDTH. For example, a 1080 x
                // 1920 image has a ratio of 1.777…, which gives 570 × 1.777… = 1013.3, truncated
                // to 1013 pixels.
                val newHeight = (PRINTER_WIDTH * aspectRatio).toInt()

                // Resize bitmap
                val resizedBitmap = Bitmap.createScaledBitmap(bitmap, PRINTER_WIDTH, newHeight, true)
                printer.appendImage(resizedBitmap, Align.CENTER)
                // A 100 x 45 all-white bitmap is appended after the content, so a blank band 45
                // pixels tall prints below it.
                val bmp = Bitmap.createBitmap(100, 45, Bitmap.Config.ARGB_8888).apply {
                    eraseColor(Color.WHITE)
                }
                printer.appendImage(bmp, Align.CENTER)

                // startPrint sends everything appended so far; the returned PrintRespCode chooses
                // the message. Only success closes the activity, so after an error the user stays
                // on the screen with a toast.
                val ret = printer.startPrint()
                when (ret) {
                    PrintRespCode.Printer_PaperLack -> {
                        val buf = "Return:$ret کاغذ کافی نیست"
                        Log.e(TAG, buf)
                        Toast.makeText(this, buf, Toast.LENGTH_LONG).show()
                    }
                    PrintRespCode.Printre_TooHot -> {
                        val buf = "Return:$ret پرینتر بیش از حد داغ است"
                        Log.e(TAG, buf)
                        Toast.makeText(this, buf, Toast.LENGTH_LONG).show()
                    }
                    PrintRespCode.Printer_Fail -> {
                        val buf = "Return:$ret چاپ ناموفق، لطفاً پرینتر را چک کنید"
                        Log.e(TAG, buf)
                        Toast.makeText(this, buf, Toast.LENGTH_LONG).show()
                    }
                    PrintRespCode.Print_Success -> {
                        val buf = "Return:$ret چاپ تصویر موفق"
                        Log.d(TAG, buf)
                        finish()
                    }
                    else -> {
                        val buf = "Return:$ret خطای ناشناخته: $ret"
                        Log.e(TAG, buf)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "خطا در چاپ تصویر: ${e.message ?: "مشکل ناشناخته"}")
            Toast.makeText(this, "خطا در چاپ تصویر", Toast.LENGTH_LONG).show()
        } finally {
            // This runs on every exit from the try, including the early returns and any exception,
            // so each attempt ends by calling clearPaperLackPrintBuffer.
            printer.clearPaperLackPrintBuffer()
        }
    }

    // چاپ PDF از Uri
    private fun printPdfFromUri(uri: Uri) {
        Log.d(TAG, "شروع چاپ PDF از Intent: $uri")
        val printer = Printer2.getInstance()
        if (printer == null) {
            Log.e(TAG, "خطا: پرینتر در دسترس نیست")
            Toast.makeText(this, "پرینتر در دسترس نیست", Toast.LENGTH_LONG).show()
            return
        }
        try {
            // بررسی دسترسی به Uri
            Log.d(TAG, "بررسی دسترسی به Uri: $uri")
            // The stream is opened only to probe access and is closed straight away. A null result
            // leaves through run with an early return before anything is copied.
            contentResolver.openInputStream(uri)?.use {
                Log.d(TAG, "Uri قابل دسترسی است")
                it.close()
            } ?: run {
                Log.e(TAG, "نمی‌توان به Uri دسترسی پیدا کرد")
                Toast.makeText(this, "نمی‌توان به فایل PDF دسترسی پیدا کرد", Toast.LENGTH_LONG).show()
                return
            }

            // استفاده از ContentResolver برای دسترسی مستقیم
            Log.d(TAG, "باز کردن فایل PDF از Uri...")
            // The "r" descriptor is the source for the cache copy. From here on, every exit path
            // must close it.
            val fileDescriptor = contentResolver.openFileDescriptor(uri, "r") ?: run {
                Log.e(TAG, "خطا: نمی‌توان فایل PDF را باز کرد (fileDescriptor نال است)")
                Toast.makeText(this, "نمی‌توان فایل PDF را باز کرد", Toast.LENGTH_LONG).show()
                return
            }

            // کپی فایل در یک فایل موقت در cacheDir
            Log.d(TAG, "ذخیره فایل موقت در cacheDir...")
            // Each PDF print gets its own cache file, so a print still running keeps its copy.
            val tempFile = try {
                File.createTempFile("temp_pdf", ".pdf", cacheDir)
            } catch (e: Exception) {
                // If the temporary file cannot be created, the descriptor is closed here and the
                // exception is rethrown to the outer catch, which logs it and shows a toast.
                fileDescriptor.close()
                throw e
            }
            var bytesCopied = 0L
            // Two nested use blocks close the output file and the source descriptor once copying
            // ends, even if a read or write throws.
            fileDescriptor.use { FileOutputStream(tempFile).use { output ->
                val buffer = ByteArray(8192)
                // The duplicate descriptor is closed by use when copying ends. The original is
                // closed by the outer use when copying ends.
                ParcelFileDescriptor.dup(fileDescriptor.fileDescriptor).use { pfd ->
                    val input = FileInputStream(pfd.fileDescriptor)
                    var bytesRead: Int
                    // read returns -1 at end of stream. Only the bytesRead bytes from each pass
                    // are written and counted, so a short last chunk adds no stray buffer bytes.
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        bytesCopied += bytesRead
                    }
                    input.close()
                }
            } }

            Log.d(TAG, "بررسی وجود فایل موقت: ${tempFile.absolutePath}")
            Log.d(TAG, "بایت‌های کپی‌شده: $bytesCopied")
            // An empty source yields a zero-length copy. It is deleted and printing stops before
            // any coroutine starts.
            if (!tempFile.exists() || tempFile.length() == 0L) {
                Log.e(TAG, "خطا: فایل موقت ایجاد نشد یا خالی است")
                Toast.makeText(this, "فایل موقت ایجاد نشد یا خالی است", Toast.LENGTH_LONG).show()
                tempFile.delete()
                return
            }

            Log.d(TAG, "فایل موقت با موفقیت ایجاد شد، اندازه: ${tempFile.length()} بایت")

            Toast.makeText(this, "در حال چاپ PDF... لطفاً منتظر بمانید", Toast.LENGTH_SHORT).show()
            // Rendering and printing run on the IO dispatcher so the main thread is not blocked.
            // The coroutine uses tempFile, fileDescriptor and printer, captured from this method.
            CoroutineScope(Dispatchers.IO).launch {
                var pdfRenderer: PdfRenderer? = null
                var page: PdfRenderer.Page? = null
                try {
                    Log.d(TAG, "باز کردن PDF برای رندر...")
                    // The renderer reads the cache copy through its own read-only descriptor, not
                    // through the descriptor the copy was made from.
                    pdfRenderer = PdfRenderer(
                        ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY)
                    )
                    val pageCount = pdfRenderer.pageCount
                    Log.d(TAG, "تعداد صفحات PDF: $pageCount")

                    for (i in 0 until pageCount) {
                        Log.d(TAG, "رندر صفحه $i...")
                        page = pdfRenderer.openPage(i)
                        // محاسبه ابعاد با ضریب مقیاس
                        val pageWidth = (PRINTER_WIDTH * QUALITY_SCALE) and 0xFFFFFFFE.toInt() // تضمین زوج بودن
                        // The height keeps the page's proportions at pageWidth: an A4 page (595 x 842
                        // points) gives 1140 * 842 / 595 = 1613 pixels, and 806 after the downscale.
                        val pageHeight = page.height * pageWidth / page.width
                        // pageWidth is 570 × 2 = 1140. Clearing the lowest bit leaves an even
                        // number unchanged, so it stays 1140; an odd product would lose one.
                        val bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        val whiteBgnd = Paint().apply {
                            color = Color.WHITE
                            style = Paint.Style.FILL
                        }
                        // The fill comes before render, so areas the page leaves unpainted print
                        // as white rather than as transparent pixels.
                        canvas.drawRect(0f, 0f, pageWidth.toFloat(), pageHeight.toFloat(), whiteBgnd)
                        // رندر با کیفیت چاپ روی bitmap با پس‌زمینه سفید
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT)

                        // کاهش ابعاد به عرض مطابق چاپگر
                        val resizedBitmap = Bitmap.createScaledBitmap(bitmap, PRINTER_WIDTH, pageHeight / QUALITY_SCALE, true)

                        Log.d(TAG, "ارسال صفحه $i به پرینتر...")
                        printer.appendImage(resizedBitmap, Align.CENTER)
                        val bmp = Bitmap.createBitmap(100, 45, Bitmap.Config.ARGB_8888).apply {
                            eraseColor(Color.WHITE)
                        }
                        printer.appendImage(bmp, Align.CENTER)
                        Log.d(TAG, "شروع چاپ صفحه $i...")
                        // Each page is a separate print job: appended, started and checked on its
                        // own. The result is only logged, and the loop goes on to the next page
                        // whatever startPrint returned.
                        val ret = printer.startPrint()
                        val buf = when (ret) {
                            PrintRespCode.Printer_PaperLack -> "Return:$ret کاغذ کافی نیست"
                            PrintRespCode.Printre_TooHot -> "Return:$ret پرینتر بیش از حد داغ است"
                            PrintRespCode.Printer_Fail -> "Return:$ret چاپ ناموفق، لطفاً پرینتر را چک کنید"
                            PrintRespCode.Print_Success -> {
                                val text = "Return:$ret چاپ PDF موفق (صفحه $i)"
                                Log.d(TAG, text)
                                text
                            }
                            else -> {
                                val text = "Return:$ret خطای ناشناخته: $ret"
                                Log.e(TAG, text)
                                text
                            }
                        }
                        Log.d(TAG, "نتیجه چاپ: $buf")
                        // Setting page to null right after closing it keeps finally from closing
                        // the same page a second time.
                        page.close()
                        page = null
                        // This pause on the IO thread puts a one-second gap between page jobs.
                        Thread.sleep(1000) // تأخیر بین صفحات
                    }
                    // The renderer is closed and set to null for the same reason as page, so
                    // finally skips it after a clean run.
                    pdfRenderer.close()
                    pdfRenderer = null
                    Log.d(TAG, "رندر PDF با موفقیت بسته شد")
                } catch (e: Exception) {
                    Log.e(TAG, "خطا در چاپ PDF: ${e.message ?: "مشکل ناشناخته"}", e)
                    // Toasts must be shown on the main thread, so the error message is posted to
                    // Dispatchers.Main from the IO coroutine.
                    CoroutineScope(Dispatchers.Main).launch {
                        Toast.makeText(this@MainActivity, "خطا در چاپ PDF: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                } finally {
                    // This cleanup runs whether every page printed or rendering threw. It closes
                    // any page or renderer still open, makes sure the descriptor opened before the
                    // coroutine is closed, removes the temporary copy and clears the printer buffer.
                    page?.close()
                    pdfRenderer?.close()
                    fileDescriptor.close()
                    tempFile.delete()
                    printer.clearPaperLackPrintBuffer()
                    Log.d(TAG, "بخش finally اجرا شد: تمیزکاری انجام شد")
                }
            }
            // finish runs as soon as the coroutine is launched, not when printing ends; the pages
            // keep printing after the activity closes.
            finish()
        } catch (e: Exception) {
            // This catch covers only the steps before the launch; failures inside the coroutine
            // are handled by its own catch.
            Log.e(TAG, "خطا در مراحل اولیه چاپ PDF: ${e.message ?: "مشکل ناشناخته"}", e)
            Toast.makeText(this, "خطا در چاپ PDF: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    // بررسی دسترسی به ذخیره‌سازی
    private fun checkStoragePermission(): Boolean {
        // The same permission is checked here and requested below: READ_MEDIA_IMAGES on API 33 and
        // later, READ_EXTERNAL_STORAGE before that. It gates images, and PDFs only before API 33.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }

    // درخواست دسترسی ذخیره‌سازی
    private fun requestStoragePermission() {
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        // The result arrives asynchronously in requestPermissionLauncher's callback, which reads
        // pendingUri.
        requestPermissionLauncher.launch(permission)
    }

    private fun openOtherApp(amount: String, payId: String, billId: String) {
        val packageName = "com.tech.pay"
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            intent.putExtra("amount", amount)
            intent.putExtra("packageName", "com.valdanix.printer")
            if (payId.isNotEmpty()) intent.putExtra("payId", payId)
            if (billId.isNotEmpty()) intent.putExtra("billId", billId)
            if (payId.isNotEmpty() && billId.isNotEmpty()) {
                intent.putExtra("transactionType", "bill")
            } else {
                intent.putExtra("transactionType", "purchase")
            }
            startActivity(intent)
        } else {
            Log.e(TAG, "اپلیکیشن پرداخت ($packageName) یافت نشد")
        }
    }

    // دریافت نتیجه از اپلیکیشن پرداخت
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK with a "result" string extra is logged as success, and a missing extra is
        // logged with a placeholder text. Any other result code is logged as failure or
        // cancellation.
        if (requestCode == PAYMENT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                val result = data?.getStringExtra("result") ?: "بدون نتیجه"
                Log.d(TAG, "پرداخت موفق: $result")
            } else {
                Log.e(TAG, "پرداخت ناموفق یا لغو شد")
            }
        }
    }

    private fun printHelloAndLogo2() {
        Log.d(TAG, "شروع فرآیند پرداخت")

        val blittxt = "vendor.example"
        val amount = 20000L

        // The amount is fixed at 20000, so this guard passes and the payment attempts always run.
        if (amount <= 1001L) {
            Log.e(TAG, "مبلغ کمتر از حد مجاز است")
            return
        }

        // Each attempt starts an activity and returns at once. If no activity matches the intent,
        // the start call throws, the exception is logged and the next attempt runs, so only the
        // first available target is launched.
        try {
             // 1. پرداخت PNA
             val intent = Intent("ir.co.pna.pos.view.cart.IAPCActivity")
             intent.setPackage("ir.co.pna.pos")
             val bundle = Bundle()
             // The payment request is one JSON object serialised to a string under the "Data" key
             // of the extras bundle. Amount and OriginalAmount carry the same value.
             val paymentData = JSONObject().apply {
                 put("AndroidPosMessageHeader", "@@PNA@@")
                 put("ECRType", "1")
                 put("Amount", amount)
                 put("TransactionType", "00")
                 put("BillNo", "123456")
                 put("AdditionalData", "123456")
                 put("OriginalAmount", amount)
                 put("SwipeCardTimeout", "30000")

             }
             bundle.putString("Data", paymentData.toString())
             intent.putExtra("Lottery", blittxt)
             intent.putExtras(bundle)
             startActivityForResult(intent, 4344)
             return
        } catch (e: Exception) {
            Log.e(TAG, "خطا در درگاه PNA: ${e.message ?: "مشکل ناشناخته"}")
        }

        // 2. پرداخت توتان
        try {
            // The second attempt uses an implicit action with flat extras and no package set, so
            // it fails only if no installed activity handles that action.
            val intent = Intent("ir.totan.pos.view.cart.TXN")
            intent.putExtra("type", 3)
            intent.putExtra("amount", amount)
            intent.putExtra("res_num", 2L)
            intent.putExtra("Lottery", blittxt)
            startActivityForResult(intent, 434)
            return
        } catch (e: Exception) {
            Log.e(TAG, "خطا در درگاه Totan: ${e.message ?: "مشکل ناشناخته"}")
        }

        // 3. پرداخت سامانکیش
        try {
            //  باز کردن برنامه‌ای دیگر با استفاده از intent
            val targetIntent = Intent().apply {
                // Set the explicit package and activity name
                setClassName("com.valdanix.printer.samankish", "com.valdanix.printer.samankish.MainActivity")

                putExtra("Amount", amount)

                putExtra("barcodeText", blittxt)
            }

            // The third attempt names an exact package and activity through setClassName, so it
            // throws unless that activity is installed and can be started.
            startActivityForResult(targetIntent, 945)
            return
        } catch (e: Exception) {
            Log.e(TAG, "خطا در درگاه Samankish: ${e.message ?: "مشکل ناشناخته"}")
        }

        // 4. پرداخت XcPayment
        try {
            // The fourth attempt is also explicit and sends the same extras as the second.
            val intent = Intent()
            intent.setClassName("com.xc.payment", "com.xc.payment.MainActivity")
            intent.putExtra("type", 3)
            intent.putExtra("amount", amount)
            intent.putExtra("res_num", 2L)
            intent.putExtra("Lottery", blittxt)
            startActivityForResult(intent, 2322)
            return
        } catch (e: Exception) {
            Log.e(TAG, "خطا در درگاه XC Payment: ${e.message ?: "مشکل ناشناخته"}")
        }

// اگر هیچ درگاهی دردسترس نبود
        Log.e(TAG, "هیچ درگاه پرداختی در دسترس نیست")
        try {
            // When every payment attempt has thrown, a web page is opened with ACTION_VIEW. A
            // failure here is logged and nothing else happens.
            val uri = Uri.parse("https://www.vendor.example/pda")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.putExtra("Lottery", blittxt)
            startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "خطا در باز کردن وب‌سایت: ${e.message ?: "مشکل ناشناخته"}")
        }
    }

    private fun printHelloAndLogo() {
        Log.d(TAG, "شروع چاپ HELLO و لوگو")
        val printer = Printer2.getInstance()
        if (printer == null) {
            Log.e(TAG, "خطا: پرینتر در دسترس نیست")
            return
        }
        try {
            // The text line is appended first, so it prints above the logo.
            val te = TextEntity()
            te.text = "www.vendor.example"
            te.align = Align.CENTER
            printer.appendTextEntity2(te)

            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inSampleSize = 1 // کیفیت بالا
                inDither = false
            }
            // Decode the drawable resource
            val drawable = BitmapFactory.decodeResource(resources, R.drawable.ticket, options)

            // decodeResource returns null when the drawable cannot be decoded. In that case the
            // method returns before startPrint, so nothing queued is sent, and finally still runs.
            if (drawable != null) {
                // Create a white spacer Bitmap of 100x45
                val bmp = Bitmap.createBitmap(100, 45, Bitmap.Config.ARGB_8888).apply {
                    // Fill with white color
                    eraseColor(Color.WHITE)
                }
                printer.appendImage(drawable, Align.CENTER)
                printer.appendImage(bmp, Align.CENTER)
            } else {
                Log.e(TAG, "خطا: لوگو لود نشد")
                return
            }

            // Unlike the image path, success here only logs and does not close the activity, so
            // the button can be pressed again.
            val ret = printer.startPrint()
            when (ret) {
                PrintRespCode.Printer_PaperLack -> {
                    val buf = "Return:$ret کاغذ کافی نیست"
                    Log.e(TAG, buf)
                    Toast.makeText(this, buf, Toast.LENGTH_LONG).show()
                }
                PrintRespCode.Printre_TooHot -> {
                    val buf = "Return:$ret پرینتر بیش از حد داغ است"
                    Log.e(TAG, buf)
                    Toast.makeText(this, buf, Toast.LENGTH_LONG).show()
                }
                PrintRespCode.Printer_Fail -> {
                    val buf = "Return:$ret چاپ ناموفق، لطفاً پرینتر را چک کنید"
                    Log.e(TAG, buf)
                    Toast.makeText(this, buf, Toast.LENGTH_LONG).show()
                }
                PrintRespCode.Print_Success -> {
                    val buf = "Return:$ret چاپ موفق"
                    Log.d(TAG, buf)
                }
                else -> {
                    val buf = "Return:$ret خطای ناشناخته: $ret"
                    Log.e(TAG, buf)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "خطا در چاپ: ${e.message ?: "مشکل ناشناخته"}")
        } finally {
            // As in the other print methods, clearPaperLackPrintBuffer runs after every attempt,
            // whether it printed, returned early or threw.
            printer.clearPaperLackPrintBuffer()
        }
    }
}
