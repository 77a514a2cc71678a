.class public Lcom/example/app/Main;
.super Ljava/lang/Object;

.method public static main([Ljava/lang/String;)V
    .registers 5
    new-instance v0, Lcom/example/app/Calc;
    invoke-direct/range {v0 .. v0}, Lcom/example/app/Calc;-><init>()V
    const/4 v1, 1
    new-array v1, v1, [I
    const/16 v2, 1000
    const/4 v3, 0
    aput v2, v1, v3
    check-cast v0, Lcom/example/app/Calc;
    invoke-virtual/range {v0 .. v1}, Lcom/example/app/Calc;->sum([I)I
    move-result v2
    invoke-static/range {v2 .. v2}, Lcom/example/app/Calc;->twice(I)I
    return-void
.end method
