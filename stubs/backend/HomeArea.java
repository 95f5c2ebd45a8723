package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The home screen's part of the backend replacement (see BackendServer): the store's extra home
 * cards (GET /cards_data, IgnitorHome). One card for each book of the store (stubs/backend/store.json)
 * that the signed-in user cannot read yet (the books of the content folder, ServicesArea.files, are
 * every user's; the store's books given to the user, ScreensArea.booksOf, are the user's), in the
 * store's order; its button opens the book's page in the store.
 */
class HomeArea implements BackendServer.Area {

    @Override
    @SuppressWarnings("unchecked")
    public Object answer(BackendServer backend, String path, Map<String, String> p, BackendServer.User user) throws IOException {
        if (!path.equals("/cards_data")) {
            return null;
        }
        Map<String, Object> store = (Map<String, Object>) new BackendServer.Json(
                new String(Files.readAllBytes(ScreensArea.STORE_SEED.toPath()), StandardCharsets.UTF_8)).value();
        String storeUrl = "https://127.0.0.1:" + backend.port();
        List<Object> cards = new ArrayList<>();
        for (Object o : (List<Object>) store.get("books")) {
            Map<String, Object> book = (Map<String, Object>) o;
            String bookId = (String) book.get("book_id");
            if (user != null && (new File(ServicesArea.files, "books/" + bookId + ".zip").isFile()
                    || backend.screens.booksOf(user).stream().anyMatch(given -> bookId.equals(given.get("book_id"))))) {
                continue;
            }
            cards.add(BackendServer.obj("card_type", "store_book", "position", cards.size(),
                    "title", book.get("title"), "description", "Get it from the store",
                    "image_url", storeUrl + "/covers/" + bookId + ".png",
                    "launch_url", storeUrl + "/product_by_guid/" + bookId,
                    "bg_color", "#FFFFFF", "title_text_color", "#0D47A1", "desc_text_color", "#37474F",
                    "button_color", "#1565C0", "button_text", "Buy"));
        }
        return cards;
    }
}
